/*
 * Message view frame for host and path nodes; its scheduleRefresh hook supplies a new
 * ValidatorHostPathPanel as the frame's details panel.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.frames.MessageViewFrame;
import com.solsavo.gui.transaction.general.TransactionDetails;

public class ValidatorHostPathFrame extends MessageViewFrame {
	public ValidatorHostPathFrame(SelectionListener selectionListener) {
		super(selectionListener);
	}

	@Override
	protected final TransactionDetails scheduleRefresh() {
		return new ValidatorHostPathPanel();
	}
}
