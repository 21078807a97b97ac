package com.solsavo.gui.find;

import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

/**
 * Removes every selected hit from the results, then refreshes the count in the status label. Each
 * selected path needs a parent, which holds while the hidden root cannot be selected.
 */
class AdvancedFindDialog$12$2 extends AbstractAction {
	final HitsTreeMouseListener listener;

	AdvancedFindDialog$12$2(HitsTreeMouseListener listener, String s) {
		super(s);
		this.listener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		TreePath[] selectionPaths = listener.dialog.tree.getSelectionPaths();
		for (TreePath path : selectionPaths) {
			ModelNode2 parent = (ModelNode2) path.getParentPath().getLastPathComponent();
			ModelNode2 hit = (ModelNode2) path.getLastPathComponent();
			listener.dialog.hitsTreeModel.removeNode(parent, hit);
			long hitsCount = listener.dialog.hitsTreeModel.getHitCount();
			listener.dialog.statusLabel.setText("Displaying " + ConfiguredFormatter.current().formatGrouped(hitsCount) + " results");
		}
	}
}
