/*
 * Signals an error through the look and feel's feedback, then selects all text in the URL field
 * and requests focus so the user can retype it.
 */
package com.solsavo.gui.transaction.editors;

import javax.swing.UIManager;

final class FocusSelectTask implements Runnable {
	private UrlEditorView view;
	private UrlEditor editor;

	FocusSelectTask(final UrlEditor editor, final UrlEditorView view) {
		this.editor = editor;
		this.view = view;
	}

	@Override
	public final void run() {
		UIManager.getLookAndFeel().provideErrorFeedback(this.view.urlField);
		this.view.urlField.selectAll();
		this.view.urlField.requestFocusInWindow();
	}
}
