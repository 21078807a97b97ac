/*
 * Shows an error dialog over the active window and hides the shared splash window while the dialog
 * is up. Because the dialog is modal, the splash window is shown again only after the user
 * dismisses it.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

final class ErrorDialogTask implements Runnable {
    private String message;
    private Throwable error;
    private String title;
    private GuiPreferences app;

    ErrorDialogTask(GuiPreferences preferences, String message, Throwable error, String title) {
        this.app = preferences;
        this.message = message;
        this.error = error;
        this.title = title;
    }

    @Override
    public final void run() {
        if (this.app.splashWindow != null) {
            this.app.splashWindow.setVisible(false);
        }
        // The text is the message plus the error's message after a blank line. Either part may be
        // missing. Trimming drops the blank line when the message is null: a null message with
        // error text "x" gives "x".
        String text = ((this.message != null ? this.message : "") + (this.error != null && this.error.getMessage() != null ? "\n\n" + this.error.getMessage() : "")).trim();
        ExtendedJOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), text, this.title, JOptionPane.ERROR_MESSAGE);
        if (this.app.splashWindow != null) {
            this.app.splashWindow.setVisible(true);
        }
    }
}
