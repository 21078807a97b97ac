/*
 * Delivers one captured text to the listener's onDebouncedText when run; flush queues it on the
 * event thread.
 */
package com.solsavo.gui.lib;

final class DebouncedTextRunnable implements Runnable {

	private String text;
	private DebouncedDocumentListener listener;

	DebouncedTextRunnable(DebouncedDocumentListener listener, String text) {
		this.listener = listener;
		this.text = text;
	}

	@Override
	public final void run() {
		listener.onDebouncedText(text);
	}

}
