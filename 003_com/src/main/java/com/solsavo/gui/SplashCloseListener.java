/*
 * Closes the splash window when a mouse button is released over the component this listener is
 * attached to.
 */
package com.solsavo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

final class SplashCloseListener extends MouseAdapter {
	private SplashWindow window;

	SplashCloseListener(SplashWindow window) {
		Objects.requireNonNull(window);
		this.window = window;
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		this.window.close();
	}
}
