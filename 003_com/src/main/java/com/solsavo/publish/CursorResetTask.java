/*
 * Clears the main frame's cursor, undoing the wait cursor set for publishing.
 */
package com.solsavo.publish;

import com.solsavo.gui.CharlesFrame;

final class CursorResetTask implements Runnable {
	CursorResetTask(GistPublishTask task) {
	}

	@Override
	public final void run() {
		CharlesFrame.getInstance().setCursor(null);
	}
}
