/*
 * Sends the platform's About menu request to the frame's aboutCharlesAction, so both run the same
 * code.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.event.ActionEvent;

final class AboutRequestHandler implements AboutHandler {

    private CharlesFrame frame;
    private MacOSDesktopIntegration me;

    AboutRequestHandler(MacOSDesktopIntegration me, CharlesFrame frame) {
        this.me = me;
        this.frame = frame;
    }

    @Override
    public final void handleAbout(AboutEvent event) {
        // The event is made up here, with the frame as source, id 0 and a null command.
        frame.aboutCharlesAction.actionPerformed(new ActionEvent(frame, 0, null));
    }

}
