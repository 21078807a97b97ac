/*
 * Plain-text editor that reuses the JavaScript viewer, offers itself for every transaction and
 * side, and gives it body text with a null body turned into an empty string.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.viewers.gen.JavaScriptViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public final class PlainTextEditor extends JavaScriptViewer {
	
	public PlainTextEditor() {
		super(true);
	}
	
	@Override
	protected final boolean acceptsTransaction(final TransactionRecord recordedTransaction, @NonNull final TransactionSide transactionSide) {
		// Returns true for every record and side, so this view never rules out a transaction.
		return true;
	}
	
	@Override
	protected final String getBodyText(final TransactionRecord recordedTransaction, @NonNull final TransactionSide transactionSide) {
		final String s;
		if ((s = super.getBodyText(recordedTransaction, transactionSide)) == null) {
			return "";
		}
		return s;
	}
}
