/*
 * Rebuilds the log view on every change to the filter field: insert, removal and attribute change
 * all call refreshLog, which filters the whole message buffer again against the new text.
 */
package com.solsavo.gui.frames;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FilterDocumentListener implements
		DocumentListener {
	private LogFrame frame;
	FilterDocumentListener(LogFrame frame) {
		super();
		java.util.Objects.requireNonNull(frame);
		this.frame = frame;
	}
	public final void changedUpdate(final DocumentEvent e) {
		frame.refreshLog();
	}
	public final void insertUpdate(final DocumentEvent e) {
		frame.refreshLog();
	}
	public final void removeUpdate(final DocumentEvent e) {
		frame.refreshLog();
	}
}
