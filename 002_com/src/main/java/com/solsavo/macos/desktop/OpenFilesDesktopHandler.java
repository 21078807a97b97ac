/*
 * Passes the files macOS asks the application to open to the shared context's file manager, and
 * turns any failure into a logged warning plus an error dialog.
 */
package com.solsavo.macos.desktop;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.xk72.util.StringUtils;

import java.awt.KeyboardFocusManager;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class OpenFilesDesktopHandler implements OpenFilesHandler {

  private final MacDesktopIntegration integration;

  @Override
  public final void openFiles(OpenFilesEvent e) {
    try {
      CharlesContext
          .getInstance()
          .getFileManager()
          .openFiles(e.getFiles());
    } catch (Exception ex) {
      MacDesktopIntegration.LOG.warn(ex.toString(), ex);
      // The dialog is parented to the currently active window, which may be null when no window of
      // this application has focus.
      ExtendedJOptionPane.showError(
          KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
          "Charles could not open this file due to the following error: " + StringUtils.describe(ex),
          "Open Failed",
          0
      );
    }
  }

}
