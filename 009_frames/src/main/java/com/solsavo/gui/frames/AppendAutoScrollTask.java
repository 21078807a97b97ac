/*
 * Appends one log message to the frame's text area on the event thread and follows the new text
 * only when the view was already at the end.
 */
package com.solsavo.gui.frames;

import java.awt.Rectangle;

final class AppendAutoScrollTask implements Runnable {
	private String text;
	private LogFrame frame;
	AppendAutoScrollTask(LogFrame frame, String text) {
		super();
		this.text = text;
		java.util.Objects.requireNonNull(frame);
		this.frame = frame;
	}
	public final void run() {
		// Only follow the tail if the view was already near the bottom
		Rectangle visibleRect; 
		// Measured before the append, because the append makes the area taller; being within 50
		// pixels of the bottom counts as being at the bottom.
		boolean shouldScroll = (visibleRect = frame.logPane.getVisibleRect()).y
				+ visibleRect.height >= frame.logPane.getHeight() - 50;
		
		frame.logPane.append(text);
		if (shouldScroll) {
			frame.logPane.scrollRectToVisible(new Rectangle(0,
					Integer.MAX_VALUE, 0, 0));
		}
	}
}
