/*
 * Reshows the main frame when macOS raises the application to the foreground, and ignores moves to
 * the background.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.AppForegroundEvent;
import java.awt.desktop.AppForegroundListener;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class AppForegroundHandler implements AppForegroundListener {

  private final MacDesktopIntegration integration;

  private final CharlesFrame frame;

  @Override
  public final void appRaisedToForeground(final AppForegroundEvent e) {
    // The visibility check skips setVisible when the frame is already shown.
    if (!frame.isVisible()) {
      frame.setVisible(true);
    }
  }

  @Override
  public final void appMovedToBackground(AppForegroundEvent e) {
  }

}
