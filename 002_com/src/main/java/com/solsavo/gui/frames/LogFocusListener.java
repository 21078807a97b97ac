/*
 * Whenever the component this listener is attached to gains focus, it hides the caret of the log
 * frame's text pane.
 */
package com.solsavo.gui.frames;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

final class LogFocusListener extends FocusAdapter {

    private LogFrame frame;

    LogFocusListener(LogFrame frame) {
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public final void focusGained(FocusEvent evt) {
        frame.logPane.getCaret().setVisible(false);
    }
}
