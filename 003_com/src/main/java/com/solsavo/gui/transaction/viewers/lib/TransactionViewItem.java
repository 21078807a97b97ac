package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Minimal viewer that shows fixed text as a label for one side of a transaction. It has no title,
 * and setting a filter or adding a search listener does nothing.
 */
public final class TransactionViewItem implements TransactionViewer2 {

	private final @NonNull TransactionRecord transaction;
	private final @NonNull TransactionSide side;
	private final @NonNull String text;

	/**
	 * The side is stored as given, without a non-null check.
	 */
	public TransactionViewItem(@NonNull TransactionRecord transaction, TransactionSide side, @NonNull String text) {
		this.transaction = transaction;
		this.side = side;
		this.text = text;
	}

	@Override
	public final @NonNull JComponent createComponent() {
		// Builds a new label on each call.
		return new JLabel(text);
	}

	@Override
	public final @NonNull TransactionRecord getTransaction() {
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
	public final void addSearchListener(@NonNull SearchHit listener) {
	}
}
