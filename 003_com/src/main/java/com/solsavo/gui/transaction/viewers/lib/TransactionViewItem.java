package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.FindContext;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Fixed-label viewer that shows only the given text. It has no title, and filter and search calls
 * do nothing.
 */
public final class TransactionViewItem implements TransactionViewer2 {

	private final @NonNull RecordedTransaction transaction;
	private final @NonNull TransactionSide side;
	private final @NonNull String text;

	public TransactionViewItem(@NonNull RecordedTransaction transaction, TransactionSide side, @NonNull String text) {
		this.transaction = transaction;
		this.side = side;
		this.text = text;
	}

	@Override
	public final @NonNull JComponent createComponent() {
		return new JLabel(text);
	}

	@Override
	public final @NonNull RecordedTransaction getTransaction() {
		return transaction;
	}

	@Override
	public final @NonNull TransactionSide getSide() {
		return side;
	}

	@Override
	public final String getTitle() {
		return null;
	}

	@Override
	public final void setFilter(String filter) {
	}

	@Override
	public final void addSearchListener(@NonNull FindContext listener) {
	}
}
