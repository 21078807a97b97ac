package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.util.Objects;

import javax.swing.JOptionPane;

final class InfoDialogRunnable implements Runnable {
    private String message;
    private String title;
    private CharlesGUIContext context;

    InfoDialogRunnable(CharlesGUIContext context, String message, String title) {
        this.message = message;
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

        // The message is passed as given, with no null handling.
        ExtendedJOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), this.message, this.title, JOptionPane.INFORMATION_MESSAGE);
        // The splash comes back only after showMessageDialog returns.
        if (this.context.splashWindow != null) {
            this.context.splashWindow.setVisible(true);
        }

    }
}
