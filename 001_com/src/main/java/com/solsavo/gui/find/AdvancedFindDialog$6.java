package com.solsavo.gui.find;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;

import java.awt.event.ActionEvent;

/**
 * Previous action: only moves the results-tree selection; unlike findPrevious, it doesn't reveal
 * the hit in the session.
 */
class AdvancedFindDialog$6 extends CharlesAction {
	final AdvancedFindDialog dialog;

	AdvancedFindDialog$6(AdvancedFindDialog dialog, Strings_ label, String tooltip) {
		super(label, tooltip);
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.advanceToPreviousHit();
	}
}
