package com.solsavo.gui.find;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Hides instead of disposing, so options, history and results survive a reopen.
 */
class AdvancedFindDialog$13 extends AbstractAction {
	final AdvancedFindDialog dialog;

	AdvancedFindDialog$13(AdvancedFindDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.setVisible(false);
	}
}
