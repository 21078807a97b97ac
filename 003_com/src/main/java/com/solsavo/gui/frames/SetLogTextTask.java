/*
 * Runnable that replaces a log frame's whole text and then scrolls the pane to the end.
 */
package com.solsavo.gui.frames;

import java.awt.Rectangle;
import java.util.Objects;

final class SetLogTextTask implements Runnable {

    private String text;
    private LogFrame frame;

    SetLogTextTask(LogFrame logFrame, String text) {
        this.text = text;
        this.frame = Objects.requireNonNull(logFrame);
    }

    @Override
    public final void run() {
        this.frame.logPane.setText(this.text);
        // A rectangle at y = Integer.MAX_VALUE lies below all content, so the pane scrolls as far
        // down as it can go.
        this.frame.logPane.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
    }
}
