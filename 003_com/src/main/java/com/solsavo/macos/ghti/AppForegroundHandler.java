/*
 * Makes the main frame visible again whenever the application is raised to the foreground; moving
 * to the background does nothing.
 */
package com.solsavo.macos.ghti;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.AppForegroundEvent;
import java.awt.desktop.AppForegroundListener;
import java.util.Objects;

final class AppForegroundHandler implements AppForegroundListener {
    AppForegroundHandler(final MacOSGUIImpl owner, final CharlesFrame frame) {
        this.frame = frame;
        Objects.requireNonNull(owner);
    }

    @Override
    public final void appRaisedToForeground(final AppForegroundEvent event) {
        // Only hidden frames are shown, so a frame that is already on screen is left as it is.
        if (!this.frame.isVisible()) {
            this.frame.setVisible(true);
        }
    }

    @Override
    public final void appMovedToBackground(AppForegroundEvent event) {
    }

    private CharlesFrame frame;
}
