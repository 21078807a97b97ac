/*
 * Supplies the transaction currently held in a TransactionViewFrame's transaction field, read anew
 * on each call so later changes to that field are seen.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.transaction.actions.TransactionSource;
import com.solsavo.model.TransactionRecord;

import java.util.Objects;

final class SelectedTransactionProvider implements TransactionSource {
	private TransactionViewFrame frame;
	
	SelectedTransactionProvider(final TransactionViewFrame frame) {
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public final TransactionRecord getTransaction() {
		return frame.transaction;
	}
}
