/*
 * Shows the main frame again when the application is brought to the foreground. Moving to the
 * background does nothing.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.AppForegroundEvent;
import java.awt.desktop.AppForegroundListener;

final class AppForegroundHandler implements AppForegroundListener {

    private CharlesFrame frame;
    private MacOSDesktopIntegration me;

    AppForegroundHandler(MacOSDesktopIntegration me, CharlesFrame frame) {
        this.me = me;
        this.frame = frame;
    }

    @Override
    public final void appRaisedToForeground(AppForegroundEvent appForegroundEvent) {
        // The frame is only made visible if it is currently hidden, so a frame already on screen
        // is left alone.
        if (!frame.isVisible()) {
            frame.setVisible(true);
        }
    }

    @Override
    public final void appMovedToBackground(AppForegroundEvent appForegroundEvent) {
    }

}
