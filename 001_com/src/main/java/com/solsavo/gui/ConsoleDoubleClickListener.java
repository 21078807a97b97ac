/*
 * Reacts to any click with a count above one by setting the startup configuration's logging level
 * to null through the frame's context; single clicks do nothing.
 */
package com.solsavo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

final class ConsoleDoubleClickListener extends MouseAdapter {
    private CharlesFrame frame;

    ConsoleDoubleClickListener(CharlesFrame frame) {
        this.frame = frame;
    }

    public final void mouseClicked(MouseEvent e) {
        if (e.getClickCount() > 1) {
            frame.ctx.getConfiguration().getStartupConfiguration().setLoggingLevel((Level) null);
        }
    }
}
