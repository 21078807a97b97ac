/*
 * Re-runs the panel's query check on every insert, removal or attribute change in the search
 * field's document, so an invalid regex turns the text red and disables the find buttons while the
 * user types.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SearchDocumentListener implements DocumentListener {

	private TransactionSearchPanel panel;
	
	SearchDocumentListener(TransactionSearchPanel panel) {
		super();
		this.panel = Objects.requireNonNull(panel);
	}
	
	@Override
	public final void insertUpdate(DocumentEvent event) {
		this.panel.validateQuery();
	}

	@Override
	public final void removeUpdate(DocumentEvent event) {
		this.panel.validateQuery();
	}

	@Override
	public final void changedUpdate(DocumentEvent event) {
		this.panel.validateQuery();
	}

}
