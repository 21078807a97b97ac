/*
 * Handles the main window's close and minimise events. Closing asks the context to exit with
 * status 0. Minimising hides the frame only when minimise-to-tray is on, a tray icon is installed
 * and WindowsManager reports it is loaded; otherwise the normal iconified window stays.
 */
package com.solsavo.gui;

import com.solsavo.windows.WindowsManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FrameWindowListener extends WindowAdapter {
  private CharlesFrame frame;

  FrameWindowListener(CharlesFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void windowClosing(WindowEvent arg0) {
    frame.ctx.exit(0, false);
  }

  @Override
  public final void windowIconified(final WindowEvent we) {
    if (frame.ctx.getConfiguration().getUserInterfaceConfiguration().isMinimiseToTray() && TrayIconUtils.isInstalled()
        && WindowsManager.isCharlesLoaded()) {
      frame.setVisible(false);
    }
  }
}
