/*
 * Runnable that creates a new splash window, stores it in the GUI context's shared splashWindow
 * field, and makes it visible.
 */
package com.solsavo.gui;

import java.util.Objects;

final class SplashWindowCreator implements Runnable {
	private CharlesGUIContext splashHolder;

	SplashWindowCreator(CharlesGUIContext holder) {
		Objects.requireNonNull(holder);
		this.splashHolder = holder;
	}

	@Override
	public final void run() {
		// Stored on the context before showing, so other tasks such as the option dialog can hide
		// and restore it.
		this.splashHolder.splashWindow = new SplashWindow();
		this.splashHolder.splashWindow.setVisible(true);
	}
}
