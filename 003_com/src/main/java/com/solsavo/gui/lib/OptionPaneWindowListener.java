/*
 * Reports the state of the pane's don't-show-again checkbox to its callback once the option dialog
 * window has closed. For dialogs that have a cancel button, the callback is skipped when the
 * chosen value is the cancel option, so cancelling records nothing. Every other dialog type
 * reports the checkbox state.
 */
package com.solsavo.gui.lib;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

import javax.swing.JOptionPane;

final class OptionPaneWindowListener extends WindowAdapter {

    private ExtendedJOptionPane pane;

    OptionPaneWindowListener(ExtendedJOptionPane pane) {
        super();
        this.pane = Objects.requireNonNull(pane);
    }

    @Override
    public final void windowClosed(WindowEvent e) {
        if ((pane.optionType == JOptionPane.OK_CANCEL_OPTION
                || pane.optionType == JOptionPane.YES_NO_CANCEL_OPTION)) {
            Object sel = pane.getValue();
            // A value that is not an Integer, such as null or a custom option object, still counts
            // as an answer and is reported.
            if (!(sel instanceof Integer) || (Integer) sel != JOptionPane.CANCEL_OPTION) {
                pane.callback.onAnswer(pane.dontShowAgain.isSelected());
            }
        } else {
            pane.callback.onAnswer(pane.dontShowAgain.isSelected());
        }
    }
}
