/*
 * Statistics panel with Host and Path rows above the counts; setTransactions fills those rows from
 * the first node, then lets the base class compute statistics over all given nodes.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;

public final class ValidatorHostPathPanel extends ValidatorStatisticsPanel {
	/**
	 * These fields are set while the base constructor calls buildNodes, before this class's field
	 * initializers would run; an initializer here would overwrite the nodes afterward.
	 */
	private DefaultTreeTableNode hostNode;
	private DefaultTreeTableNode pathNode;

	@Override
	protected final void buildNodes() {
		hostNode = new DefaultTreeTableNode("Host");
		pathNode = new DefaultTreeTableNode("Path");

		// Adding these before super.buildNodes puts Host and Path first under the root.
		root.add(hostNode);
		root.add(pathNode);

		super.buildNodes();
	}

	@Override
	public final void setTransactions(ModelNode2[] transactions) {
		if(transactions != null) {
			// Only the first node's host and path are shown; it must be a PathNode.
			PathNode path = (PathNode)transactions[0];
			hostNode.setValue(path.findHost());
			pathNode.setValue(path.getPath());
		}
		else {
			// Null clears both rows to empty strings; a non-null but empty array fails at index 0.
			hostNode.setValue("");
			pathNode.setValue("");
		}
		super.setTransactions(transactions);
	}
}
