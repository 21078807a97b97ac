/*
 * Runnable that replaces the whole text of the log frame's pane with the text captured at
 * construction, then scrolls to the bottom.
 */
package com.solsavo.gui.frames;

import java.awt.Rectangle;
import java.util.Objects;

final class LogTextUpdater implements Runnable {

    private String text;
    private LogFrame frame;

    LogTextUpdater(LogFrame frame, String text) {
        this.text = text;
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public final void run() {
        frame.logPane.setText(text);
        // Scroll to the end of the log
        frame.logPane.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
    }
}
