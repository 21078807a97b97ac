/*
 * Finishes a model switch that TransactionFrame deferred: resets the switch timer, takes and
 * clears the shared pending model and frame, then applies that model to that frame.
 */
package com.solsavo.gui.transaction.frames;

import java.util.Objects;

final class PendingTransactionFlusher implements Runnable {
	/**
	 * The owner is only null-checked, not stored; the target frame comes from the static fields.
	 */
	PendingTransactionFlusher(final TransactionFrame owner) {
		Objects.requireNonNull(owner);
	}
	
	@Override
	public final void run() {
		// Reset first so the setModel call below sees a fresh switch time and is not deferred
		// again.
		TransactionFrame.lastSwitchTime = System.currentTimeMillis();
		
		final Object pendingModel = TransactionFrame.pendingModel;
		final TransactionFrame pendingFrame = TransactionFrame.pendingFrame;
		
		TransactionFrame.pendingModel = null;
		TransactionFrame.pendingFrame = null;
		
		if (pendingModel != null) {
			pendingFrame.setModel(pendingModel);
		}
	}
}
