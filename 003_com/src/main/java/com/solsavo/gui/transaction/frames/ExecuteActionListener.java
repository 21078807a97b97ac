/*
 * Runs the edited copy of the frame's TransactionPair as a new repeat session when Execute is
 * pressed.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionPair;
import com.solsavo.repeat.RepeatSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class ExecuteActionListener implements ActionListener {
	private ComposeFrame frame;
	
	ExecuteActionListener(final ComposeFrame frame) {
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final TransactionPair view = (TransactionPair) frame.getModel();
		if (view != null) {
			// Skipped when the frame has no model or when the editor reports it cannot close.
			if (frame.editor.canClose()) {
				new RepeatSession(view.getCopy()).execute();
			}
		}
	}
}
