/*
 * Shows a modal option dialog and stores the chosen option in element 0 of a caller-supplied
 * array, so whoever schedules this Runnable can read the answer after it finishes. The splash
 * window, if any, is hidden for the dialog's lifetime and then shown again. When no focused window
 * is visible and a message exists, a tray warning with that message is shown first.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Objects;

final class OptionDialogTask implements Runnable {

    OptionDialogTask(CharlesGUIContext guiContext, String message, int[] optionResult, String optionTitle, String initialValue, int scrollPane, String[] dialogTitle, String title) {
        this.message = message;
        result = optionResult;
        this.optionTitle = optionTitle;
        this.initialValue = initialValue;
        scrollPaneType = scrollPane;
        this.dialogTitle = dialogTitle;
        this.title = title;
        Objects.requireNonNull(guiContext);
        this.guiContext = guiContext;
    }

    @Override
    public void run() {
        if (guiContext.splashWindow != null) {
            guiContext.splashWindow.setVisible(false);
        }
        // The active window may be null, in which case the dialog has no owner and the tray
        // warning path is taken.
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if ((window == null || !window.isVisible()) && message != null) {
            TrayIconUtils.showWarning("Charles Proxy", message);
        }
        // Only index 0 is written, so the array must have at least one element; the call blocks
        // until the dialog closes.
        result[0] = ExtendedJOptionPane.showOptionDialog(window, optionTitle, initialValue, scrollPaneType, 3, null, dialogTitle, title);
        if (guiContext.splashWindow != null) {
            guiContext.splashWindow.setVisible(true);
        }
    }

    private int[] result;
    private CharlesGUIContext guiContext;
    private String message;
    private String title;
    private int scrollPaneType;
    private String[] dialogTitle;
    private String initialValue;
    private String optionTitle;
}
