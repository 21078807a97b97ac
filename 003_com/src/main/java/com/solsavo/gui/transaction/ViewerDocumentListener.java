/*
 * Copies the notes text area's whole content into the viewer's current transaction on every
 * insert, removal or attribute change, so the record's notes follow each edit; nothing is written
 * while no transaction is set.
 */
package com.solsavo.gui.transaction;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ViewerDocumentListener implements DocumentListener {

	private NotesViewer viewer;

	ViewerDocumentListener(NotesViewer viewer) {
		this.viewer = Objects.requireNonNull(viewer);
	}

	@Override
	public final void changedUpdate(DocumentEvent e) {
		pushText();
	}

	@Override
	public final void insertUpdate(DocumentEvent e) {
		pushText();
	}

	@Override
	public final void removeUpdate(DocumentEvent e) {
		pushText();
	}

	private void pushText() {
		if (viewer.transaction != null) {
			viewer.transaction.setNotes(viewer.textArea.getText());
		}
	}

}
