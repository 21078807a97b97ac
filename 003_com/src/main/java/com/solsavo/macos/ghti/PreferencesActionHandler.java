/*
 * Bridges the desktop Preferences menu item to the frame's preferences action, so the system menu
 * and the in-app command share one path.
 */
package com.solsavo.macos.ghti;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.event.ActionEvent;
import java.util.Objects;

final class PreferencesActionHandler implements PreferencesHandler {
    PreferencesActionHandler(final MacOSGUIImpl owner, final CharlesFrame frame) {
        this.frame = frame;
        Objects.requireNonNull(owner);
    }

    @Override
    public final void handlePreferences(final PreferencesEvent event) {
        // The synthetic event has the frame as source, id 0 and no command.
        frame.preferencesAction.actionPerformed(new ActionEvent(this.frame, 0, null));
    }

    private CharlesFrame frame;
}
