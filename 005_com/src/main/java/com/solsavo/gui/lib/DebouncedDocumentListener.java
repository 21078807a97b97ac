/*
 * Coalesces document edits: each change stores the full text as pending, and only a change that
 * finds nothing pending starts a background DebounceTask. flush hands the newest pending text to
 * onDebouncedText on the event thread.
 */
package com.solsavo.gui.lib;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public abstract class DebouncedDocumentListener implements DocumentListener {

	final int delayMillis;
	private final AtomicReference<String> pendingText = new AtomicReference<String>();
	/**
	 * Volatile so a read on another thread sees the latest change time.
	 */
	volatile long lastChangeTime = 0;

	public abstract void onDebouncedText(String newText);

	public DebouncedDocumentListener() {
		this.delayMillis = 300;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		scheduleUpdate(e.getDocument());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		scheduleUpdate(e.getDocument());
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		scheduleUpdate(e.getDocument());
	}

	private static String getDocumentText(Document doc) {
		try {
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	private void scheduleUpdate(Document doc) {
		String currentText = getDocumentText(doc);

		// Atomic swap: with three quick edits, only the first sees null and schedules; the later
		// ones just replace the text.
		String oldPending = pendingText.getAndSet(currentText);
		lastChangeTime = System.currentTimeMillis();

		// only start a new debounce task if none is pending
		if (oldPending == null) {
			com.xk72.common.util.BackgroundExecutor.execute(new DebounceTask(
					this));
		}
	}

	protected final void flush() {
		// Resetting to null lets the next edit schedule again; null here means there is nothing to
		// deliver.
		String text = pendingText.getAndSet(null);
		if (text != null) {
			SwingUtilities
					.invokeLater(new DebouncedTextRunnable(this, text));
		}
	}

}
