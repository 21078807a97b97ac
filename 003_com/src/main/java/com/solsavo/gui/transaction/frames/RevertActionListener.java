/*
 * Discards edits by replacing the pair's copy with a fresh clone of its original transaction, then
 * reloading the frame so showModel puts the new copy into the editor.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class RevertActionListener implements ActionListener {
	private ComposeFrame frame;
	
	RevertActionListener(final ComposeFrame frame) {
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final TransactionPair model = (TransactionPair) frame.getModel();
		if (model != null) {			
			model.setCopy((TransactionRecord) model.getTransaction().clone());
			// Clearing first removes listeners and editor state so setModel starts from an empty
			// frame.
			frame.clearModel();
			frame.setModel(model);
		}
	}
}
