package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.viewers.gen.CssBodyViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

/**
 * CSS body viewer that opens for a CSS exchange on either side even without a body, and shows an
 * empty string in place of a null body.
 */
public final class NullSafeTextEditor extends CssBodyViewer {
	public NullSafeTextEditor() {
		super(true);
	}

	@Override
	protected final boolean hasBody(final TransactionRecord recordedExchange, @NonNull final TransactionSide transactionSide) {
		// Counts every side as having a body, so a missing body still gets a view.
		return true;
	}

	@Override
	protected final String formatBody(final TransactionRecord recordedExchange, @NonNull final TransactionSide transactionSide) {
		final String formatBody;
		if ((formatBody = super.formatBody(recordedExchange, transactionSide)) == null) {
			return "";
		}
		return formatBody;
	}
}
