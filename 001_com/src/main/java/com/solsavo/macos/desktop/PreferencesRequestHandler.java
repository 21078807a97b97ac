/*
 * Sends the platform's Preferences menu request to the frame's preferencesAction, which gives the
 * same result as calling that action directly.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.event.ActionEvent;

final class PreferencesRequestHandler implements PreferencesHandler {

    private CharlesFrame frame;
    private MacOSDesktopIntegration me;

    PreferencesRequestHandler(MacOSDesktopIntegration me, CharlesFrame frame) {
        this.me = me;
        this.frame = frame;
    }

    @Override
    public final void handlePreferences(PreferencesEvent e) {
        // The event is made up here, with the frame as source, id 0 and a null command.
        frame.preferencesAction.actionPerformed(new ActionEvent(frame, 0, null));
    }

}
