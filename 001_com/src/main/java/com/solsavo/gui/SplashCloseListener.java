/*
 * Closes the splash window whenever the component this listener is registered on receives a mouse
 * release.
 */
package com.solsavo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SplashCloseListener extends MouseAdapter {
    private SplashWindow window;

    SplashCloseListener(SplashWindow splashWindow) {
        this.window = splashWindow;
    }

    public final void mouseReleased(MouseEvent event) {
        window.close();
    }
}
