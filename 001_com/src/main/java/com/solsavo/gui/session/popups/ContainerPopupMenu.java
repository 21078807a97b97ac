/*
 * Popup for a counted container node. It offers find-in-nodes when a find dialog exists, sorting
 * and expand/collapse through addReorder, and Clear. Its location comes from the container.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.navigator.Navigator;
import com.solsavo.gui.session.actions.FindInNodesAction;
import com.solsavo.model.CountedNode;
import com.solsavo.model.ModelNode2;
import com.xk72.common.net.Location;

import java.awt.Component;

import org.eclipse.jdt.annotation.NonNull;

public class ContainerPopupMenu extends AbstractModelNodePopupMenu {
	private final CountedNode container;

	public ContainerPopupMenu(@NonNull CountedNode node, Navigator<?> navigator, AdvancedFindDialog findDialog) {
		// No focus rules are passed, and prepare adds no Focus entry.
		super(node, navigator, null, findDialog);
		this.container = node;
	}

	@Override
	protected void prepare(Component invoker, int x, int y) {
		if (this.findDialog != null) {
			this.add(new FindInNodesAction(this.findDialog, this.container));
		}
		this.addReorder();
		this.addClear();
	}

	@Override
	protected Location toLocation() {
		return this.container.getLocation();
	}

	/**
	 * Returns the container itself instead of a shared parent, so Sort By sets the comparator for
	 * this node.
	 */
	@Override
	protected ModelNode2 toSort() {
		return this.nodes[0];
	}
}
