/*
 * Collects document edits into one pending text snapshot and later delivers it to onTextSettled on
 * the Swing event thread. Each insert, remove or attribute change reads the whole document text
 * and replaces the pending snapshot. Only a change that finds no snapshot pending starts a
 * MinDurationTask on the BackgroundExecutor. flushPending takes the snapshot, resets it to null so
 * the next edit starts a new task, and queues a TextUpdateTask with invokeLater.
 */
package com.solsavo.gui.lib;

import com.xk72.common.util.BackgroundExecutor;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public abstract class DebouncedTextListener implements DocumentListener {

	private final AtomicReference<String> pendingText;
	/**
	 * delayMillis is fixed at 300 by the constructor. lastChangeTime is volatile because it is
	 * written on the editing thread and is visible to other classes in the package.
	 */
	final int delayMillis;
	volatile long lastChangeTime;

	public DebouncedTextListener() {
		this((byte) 0);
	}

	private DebouncedTextListener(byte unused) {
		this.pendingText = new AtomicReference<>();
		this.lastChangeTime = 0L;
		this.delayMillis = 300;
	}

	public abstract void onTextSettled(String str);

	@Override
	public void insertUpdate(DocumentEvent event) {
		scheduleUpdate(event.getDocument());
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		scheduleUpdate(event.getDocument());
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		scheduleUpdate(event.getDocument());
	}

	private static String readText(Document document) {
		try {
			return document.getText(0, document.getLength());
		} catch (BadLocationException e) {
			// A bad range yields empty text, so the change is still reported.
			return "";
		}
	}

	private void scheduleUpdate(Document document) {
		String text = readText(document);
		// getAndSet returns null only when nothing was pending, as with the first keystroke after
		// a flush. Later keystrokes just overwrite the text, so one task covers a whole burst.
		String previous = this.pendingText.getAndSet(text);
		this.lastChangeTime = System.currentTimeMillis();
		if (previous == null) {
			BackgroundExecutor.execute(new MinDurationTask(this));
		}
	}

	protected final void flushPending() {
		// Swapping to null re-arms scheduleUpdate. A second flush with nothing pending queues
		// nothing.
		String text = this.pendingText.getAndSet(null);
		if (text != null) {
			SwingUtilities.invokeLater(new TextUpdateTask(this, text));
		}
	}
}
