/*
 * Handles macOS Quit by running the frame's quit action rather than letting the system terminate
 * the process.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class QuitMenuHandler implements QuitHandler {

  private final MacDesktopIntegration integration;

  private final CharlesFrame frame;

  @Override
  public final void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
    frame.quitAction
        .actionPerformed(new ActionEvent(frame, 0, null));
    // Cancelling tells macOS not to terminate, so whether the application exits is left to the
    // quit action.
    response.cancelQuit();
  }

}
