/*
 * Cancels composing: detaches the frame's TransactionPair, clears the frame and selects the pair's
 * original transaction in the session.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class CancelActionListener implements ActionListener {
	private ComposeFrame frame;
	
	CancelActionListener(final ComposeFrame frame) {
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Nothing happens when the frame has no model; the transaction is taken before detaching
		// so it is still at hand for the selection afterward.
		final TransactionPair model = (TransactionPair) frame.getModel();
		if (model != null) {
			final TransactionRecord txn = model.getTransaction();
			model.detach();
			frame.clearModel();
			frame.session.select(txn);
		}
	}
}
