/*
 * Scrolls the log area to its end by asking it to show a zero-size rectangle at the largest
 * possible y.
 */
package com.solsavo.gui.frames;

import java.awt.Rectangle;

final class ScrollToBottomTask implements Runnable {
	private LogFrame logFrame;

	ScrollToBottomTask(LogFrame frame) {
		this.logFrame = frame;
	}

	@Override
	public final void run() {
		logFrame.logPane.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
	}
}
