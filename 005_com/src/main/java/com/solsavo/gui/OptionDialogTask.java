/*
 * Shows an option dialog over the currently active window and returns the user's choice through a
 * shared array. The shared splash window is hidden before the dialog opens and shown again after
 * it closes. When there is no visible active window and alert text was supplied, a tray message is
 * raised before the dialog appears.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

final class OptionDialogTask implements Runnable {
    private String alertText;
    /**
     * Out-parameter supplied by the caller. Only element 0 is written, so it needs a length of at
     * least 1.
     */
    private int[] result;
    private String title;
    private String message;
    private int messageType;
    private String[] options;
    private String initialValue;
    private GuiPreferences app;

    OptionDialogTask(GuiPreferences preferences, String alertText, int[] result, String title, String message, int messageType, String[] options, String initialValue) {
        this.app = preferences;
        this.alertText = alertText;
        this.result = result;
        this.title = title;
        this.message = message;
        this.messageType = messageType;
        this.options = options;
        this.initialValue = initialValue;
    }

    @Override
    public final void run() {
        if (this.app.splashWindow != null) {
            this.app.splashWindow.setVisible(false);
        }
        Window activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // Without a visible window the dialog may go unnoticed, so also raise a tray notification
        if ((activeWindow == null || !activeWindow.isVisible()) && this.alertText != null) {
            TrayManager.showMessage("Charles Proxy", this.alertText);
        }
        // The dialog blocks until it is dismissed. The caller reads the returned option from
        // result[0] once run has finished.
        this.result[0] = ExtendedJOptionPane.showOptionDialog(activeWindow, this.title, this.message, this.messageType, 3, null, this.options, this.initialValue);
        if (this.app.splashWindow != null) {
            this.app.splashWindow.setVisible(true);
        }
    }
}
