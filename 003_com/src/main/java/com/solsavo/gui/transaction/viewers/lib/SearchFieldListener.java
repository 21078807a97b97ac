/*
 * Forwards every document event, whether insert, remove or attribute change, to the panel's
 * documentChanged, so the panel reacts to each edit of the search text.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener that notifies the search panel of every change
 */
final class SearchFieldListener implements DocumentListener {

	private TransactionSearchPanel panel;

	SearchFieldListener(TransactionSearchPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public final void insertUpdate(DocumentEvent e) {
		panel.documentChanged();
	}

	@Override
	public final void removeUpdate(DocumentEvent e) {
		panel.documentChanged();
	}

	@Override
	public final void changedUpdate(DocumentEvent e) {
		// Attribute changes are forwarded too, even when the text is unchanged.
		panel.documentChanged();
	}

}
