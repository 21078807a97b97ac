/*
 * A viewer tab that only shows a fixed text in a label for one transaction side. It has no filter,
 * so the filter text is always null, and both the filter setter and the search listener setter do
 * nothing.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.FindListener;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.eclipse.jdt.annotation.NonNull;

public final class LabelViewerTab implements TabDropListener {
	
	private final @NonNull TransactionRecord transaction;
	private final @NonNull TransactionSide side;
	private final @NonNull String text;
	
	public LabelViewerTab(@NonNull TransactionRecord x, TransactionSide side, @NonNull String text) {
		this.transaction = x;
		this.side = side;
		this.text = text;
	}
	
	/**
	 * Each call builds a new JLabel.
	 */
	@Override
	public final @NonNull JComponent createComponent() {
		return new JLabel(this.text);
	}
	
	@Override
	public final @NonNull TransactionRecord getTransaction() {
		return this.transaction;
	}
	
	@Override
	public final @NonNull TransactionSide getSide() {
		return this.side;
	}
	
	@Override
	public final String getFilterText() {
		return null;
	}
	
	@Override
	public final void setFilterText(String filterText) {
	}

	@Override
	public final void setSearchListener(@NonNull FindListener listener) {
	}

}
