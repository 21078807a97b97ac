/*
 * Runnable that passes one settled text snapshot to its DebouncedTextListener's onTextSettled.
 * flushPending queues it on the Swing event thread.
 */
package com.solsavo.gui.lib;

import java.util.Objects;

final class TextUpdateTask implements Runnable {
		private String text;

		TextUpdateTask(DebouncedTextListener owner, String text) {
			this.text = text;
			Objects.requireNonNull(owner);
			this.owner = owner;
		}

		private DebouncedTextListener owner;

		@Override
		public final void run() {
			this.owner.onTextSettled(this.text);
		}
	}
