/*
 * Shows an error dialog over the currently active window, built from a message and an optional
 * cause. Any splash window is hidden while the dialog is up so it does not cover it.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.util.Objects;

final class ErrorDialogRunnable implements Runnable {
    private String message;
    private Throwable cause;
    private String title;
    private CharlesGUIContext context;

    ErrorDialogRunnable(CharlesGUIContext context, String message, Throwable cause, String title) {
        this.message = message;
        this.cause = cause;
        this.title = title;
        Objects.requireNonNull(context);
        this.context = context;
    }

    @Override
    public final void run() {
        // hide the splash window so it does not cover the dialog
        if (this.context.splashWindow != null) {
            this.context.splashWindow.setVisible(false);
        }

        // Joins the message and the cause's text with a blank line and drops null parts; e.g.
        // "Save failed" with cause "Disk full" gives "Save failed\n\nDisk full", and both null
        // give an empty string.
        String text = ((this.message != null ? this.message : "") + (this.cause != null && this.cause.getMessage() != null ? "\n\n" + this.cause.getMessage() : "")).trim();
        // Message type 0 matches JOptionPane.ERROR_MESSAGE.
        ExtendedJOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), text, this.title, 0);
        if (this.context.splashWindow != null) {
            this.context.splashWindow.setVisible(true);
        }

    }
}
