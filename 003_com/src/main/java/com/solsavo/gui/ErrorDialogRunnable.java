/*
 * Joins an optional caller message with the throwable's own message into one trimmed text and
 * shows it as a modal error, parented to whichever window is active.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.util.Objects;

import javax.swing.JOptionPane;

/**
 * Shows an error dialog, hiding the splash window while the dialog is open.
 */
final class ErrorDialogRunnable implements Runnable {
    private String message;
    private Throwable throwable;
    private String title;
    private CharlesGUIContext owner;

    ErrorDialogRunnable(CharlesGUIContext owner, String message, Throwable throwable, String title) {
        this.message = message;
        this.throwable = throwable;
        this.title = title;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void run() {
        if (owner.splashWindow != null) {
            owner.splashWindow.setVisible(false);
        }

        // Either part may be null; for example, message "Failed" with throwable message "timeout"
        // gives "Failed\n\ntimeout", and a null message gives "\n\ntimeout", which the trim below
        // reduces to "timeout".
        String fullMessage = (message != null ? message : "")
                + (throwable != null && throwable.getMessage() != null
                        ? "\n\n" + throwable.getMessage() : "");
        fullMessage = fullMessage.trim();

        ExtendedJOptionPane.showMessage(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                fullMessage, title, JOptionPane.ERROR_MESSAGE);

        // The splash comes back only after showMessage returns, so it stays hidden for as long as
        // the dialog call lasts.
        if (owner.splashWindow != null) {
            owner.splashWindow.setVisible(true);
        }
    }
}
