/*
 * Passes the files named in the platform's open-files request to the context's file manager, and
 * reports any failure to the user.
 */
package com.solsavo.macos.desktop;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.xk72.util.TextUtils;

import java.awt.KeyboardFocusManager;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;

import javax.swing.JOptionPane;

final class OpenFilesRequestHandler implements OpenFilesHandler {

    private MacOSDesktopIntegration me;

    OpenFilesRequestHandler(MacOSDesktopIntegration me) {
        this.me = me;
    }

    @Override
    public final void openFiles(OpenFilesEvent e) {
        try {
            CharlesContext.getInstance().getFileManager().openFiles(e.getFiles());
        } catch (Exception ex) {
            // Any exception is caught here instead of escaping the desktop callback. It is logged
            // with its stack trace and then shown in an error dialog.
            MacOSDesktopIntegration.logger.warn(ex.toString(), ex);
            // getActiveWindow returns null when none of this application's windows is active, so
            // the dialog may have no parent.
            ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Charles could not open this file due to the following error: " + TextUtils.describe(ex), "Open Failed", JOptionPane.ERROR_MESSAGE);
        }
    }


}
