/*
 * On a multi-click, clears the startup configuration's logging level by setting it to null through
 * the frame's context.
 */
package com.solsavo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.logging.Level;

final class LogLevelClickListener extends MouseAdapter {

    LogLevelClickListener(CharlesFrame charlesFrame) {
        Objects.requireNonNull(charlesFrame);
        frame = charlesFrame;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        // getClickCount counts rapid successive clicks, so a single click does nothing and a
        // double click or more clears the level.
        if(mouseEvent.getClickCount() > 1)
            frame.ctx.getConfiguration().getStartupConfiguration().setLoggingLevel((Level) null);
    }

    private CharlesFrame frame;
}
