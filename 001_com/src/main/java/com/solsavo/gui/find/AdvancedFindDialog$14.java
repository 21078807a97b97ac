package com.solsavo.gui.find;

import com.solsavo.gui.CharlesFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class AdvancedFindDialog$14 extends AbstractAction {
	final CharlesFrame owner;
	final AdvancedFindDialog dialog;

	AdvancedFindDialog$14(AdvancedFindDialog dialog, CharlesFrame frame) {
		this.dialog = dialog;
		this.owner = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		TreePath path = dialog.tree.getSelectionPath();
		if (path != null) {
			if (path.getLastPathComponent() instanceof SearchHit) {
				SearchHit hit = (SearchHit) path.getLastPathComponent();
				owner.setVisible(true);
				owner.bringToFront(dialog.sessionFrame);
				dialog.sessionFrame.select(hit);
			} else { // Non-leaf - expand/collapse
				if (dialog.tree.isExpanded(path)) {
					dialog.tree.collapsePath(path);
				} else {
					dialog.tree.expandPath(path);
				}
			}
		}
	}
}
