/*
 * Appends one line that is already formatted to the frame's log text area without scrolling;
 * println queues it on the event thread.
 */
package com.solsavo.gui.frames;

final class AppendTextTask implements Runnable {
	private String text;
	private LogFrame frame;
	AppendTextTask(LogFrame frame, String text) {
		super();
		this.text = text;
		java.util.Objects.requireNonNull(frame);
		this.frame = frame;
	}
	public final void run() {
		frame.logPane.append(text);
	}
}
