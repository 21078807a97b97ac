package com.solsavo.macos.ghti;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.util.Objects;

/**
 * Sends system quit requests through the frame's quit action, so every quit path goes the same
 * way.
 */
final class QuitRequestHandler implements QuitHandler {
    QuitRequestHandler(final MacOSGUIImpl owner, final CharlesFrame frame) {
        this.frame = frame;
        Objects.requireNonNull(owner);
    }

    @Override
    public final void handleQuitRequestWith(final QuitEvent event, final QuitResponse response) {
        this.frame.quitAction.actionPerformed(new ActionEvent(this.frame, 0, null));
        // The frame's quit action decides whether to exit, so the system quit is always cancelled.
        response.cancelQuit();
    }

    private CharlesFrame frame;
}
