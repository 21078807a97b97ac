/*
 * Replaces the whole log text area with prebuilt filtered text on the event thread, then scrolls
 * to the end, since a rectangle at y Integer.MAX_VALUE moves the view as far down as it goes.
 */
package com.solsavo.gui.frames;

import java.awt.Rectangle;

final class ReplaceLogTextTask implements Runnable {
	private String text;
	private LogFrame frame;
	ReplaceLogTextTask(LogFrame frame, String text) {
		super();
		this.text = text;
		java.util.Objects.requireNonNull(frame);
		this.frame = frame;
	}
	public final void run() {
		frame.logPane.setText(text);
		frame.logPane.scrollRectToVisible(new Rectangle(0,
				Integer.MAX_VALUE, 0, 0));
	}
}
