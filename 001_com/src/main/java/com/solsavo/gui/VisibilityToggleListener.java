/*
 * Toggles the frame from the tray's visibility item. The frame is hidden when it is showing, not
 * iconified, and, on macOS, the application is not hidden. In every other case the click goes to
 * the delegate, which install sets to a BringToFrontListener.
 */
package com.solsavo.gui;

import com.solsavo.macos.MacOSManager;
import com.solsavo.macos.desktop.DesktopIntegration;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class VisibilityToggleListener implements ActionListener {
  private CharlesFrame frame;
  private ActionListener delegate;

  VisibilityToggleListener(CharlesFrame frame, ActionListener delegate) {
    this.frame = frame;
    this.delegate = delegate;
  }

  @Override
  public final void actionPerformed(ActionEvent ev) {
    if (frame.isShowing() && frame.getState() == Frame.NORMAL
        && (!MacOSManager.isAvailable() || !((DesktopIntegration)MacOSManager.getInstance()).isHidden())) {
      frame.setVisible(false);
    } else {
      delegate.actionPerformed(ev);
    }
  }
}
