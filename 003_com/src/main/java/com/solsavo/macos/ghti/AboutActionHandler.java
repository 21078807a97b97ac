/*
 * Bridges the desktop About menu item to the frame's own about action, so choosing About runs the
 * same code as the in-app command.
 */
package com.solsavo.macos.ghti;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.event.ActionEvent;
import java.util.Objects;

final class AboutActionHandler implements AboutHandler {
    AboutActionHandler(final MacOSGUIImpl owner, final CharlesFrame frame) {
        this.frame = frame;
        Objects.requireNonNull(owner);
    }

    @Override
    public final void handleAbout(final AboutEvent event) {
        // The synthetic event uses the frame as its source, id 0 and no command string.
        this.frame.aboutCharlesAction.actionPerformed(new ActionEvent(this.frame, 0, null));
    }

    private CharlesFrame frame;
}
