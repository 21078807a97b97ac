package com.solsavo.gui.transaction.frames;

import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Drops the edit and returns the selection to the original transaction.
 */
final class CancelActionListener implements ActionListener {
	private ComposeFrame frame;
	
	CancelActionListener(final ComposeFrame frame) {
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final TransactionView model = (TransactionView) frame.getModel();
		if (model != null) {
			// Taken before detach so the original can be reselected once the frame is cleared.
			final RecordedTransaction txn = model.getTransaction();
			model.detach();
			frame.clearModel();
			frame.session.select(txn);
		}
	}
}
