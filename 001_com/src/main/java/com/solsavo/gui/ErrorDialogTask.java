/*
 * Shows an error message dialog as a Runnable. If there is a splash window, it is hidden while the
 * dialog is shown and made visible again once showMessage returns.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

final class ErrorDialogTask implements Runnable {
    private String   message;
    private Throwable t;
    private String   title;
    private CharlesGUIContext context;

    ErrorDialogTask(CharlesGUIContext context, String message, Throwable t, String title) {
        this.context = context;
        this.message = message;
        this.t = t;
        this.title = title;
    }

    public final void run() {
        if (context.splashWindow != null) {
            context.splashWindow.setVisible(false);
        }

        // Display error dialog
        String s = (message != null ? message : "") +
                          (((t != null) && (t.getMessage() != null)) ? "\n\n" + t.getMessage() : "");
        // The text is the message, then a blank line and the throwable's message; either part may
        // be null. For example, "Save failed" and "Disk full" give "Save failed\n\nDisk full",
        // while a null message with cause "x" gives "\n\nx", which trim reduces to "x". The parent
        // is whichever window is active at that moment.
        ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                            s.trim(), title, JOptionPane.ERROR_MESSAGE);

        // Display splash window again if we just closed it
        if (context.splashWindow != null) {
            context.splashWindow.setVisible(true);
        }
    }
}
