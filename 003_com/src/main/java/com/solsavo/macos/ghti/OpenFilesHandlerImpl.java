/*
 * Handles files that the desktop asks the application to open by passing them to the file manager
 * as sessions. Any exception is logged and shown to the user in an error dialog over the active
 * window.
 */
package com.solsavo.macos.ghti;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.xk72.util.StringUtils;

import java.awt.KeyboardFocusManager;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.util.Objects;

import javax.swing.JOptionPane;

final class OpenFilesHandlerImpl implements OpenFilesHandler {
    OpenFilesHandlerImpl(final MacOSGUIImpl owner) {
        Objects.requireNonNull(owner);
    }

    @Override
    public final void openFiles(final OpenFilesEvent event) {
        try {
            // All files of the event go in one call, so a failure produces a single dialog for the
            // whole event.
            CharlesContext.getInstance().getFileManager().loadSessions(event.getFiles());
        }
        catch (Exception ex) {
            MacOSGUIImpl.logger.warn(ex.toString(), ex);
            // getActiveWindow returns null when no window of this application is active.
            ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), new StringBuffer().append("Charles could not open this file due to the following error: ").append(StringUtils.describe(ex)).toString(), "Open Failed", JOptionPane.ERROR_MESSAGE);
        }
    }
}
