/*
 * Routes the platform's quit request through the frame's quitAction instead of letting the system
 * end the application.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;

final class QuitRequestHandler implements QuitHandler {

    private CharlesFrame frame;
    private MacOSDesktopIntegration me;

    QuitRequestHandler(MacOSDesktopIntegration me, CharlesFrame frame) {
        this.me = me;
        this.frame = frame;
    }

    @Override
    public final void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
        // If quitAction returns without exiting, the cancel that follows keeps the application
        // running.
        frame.quitAction.actionPerformed(new ActionEvent(frame, 0, null));
        // The frame's quit action does the quitting, so the system request is cancelled
        response.cancelQuit();
    }

}
