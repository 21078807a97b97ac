/*
 * Runnable that appends one piece of text to a log frame's log pane when it runs.
 */
package com.solsavo.gui.frames;

import java.util.Objects;

final class AppendLogTextTask implements Runnable {
    private String text;
    private LogFrame frame;

    AppendLogTextTask(LogFrame logFrame, String text) {
        this.text = text;
        this.frame = Objects.requireNonNull(logFrame);
    }

    @Override
    public final void run() {
        this.frame.logPane.append(this.text);
    }
}
