/*
 * Routes the macOS About menu item to the frame's about action, so it runs the same code as the
 * in-window command.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.event.ActionEvent;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class AboutMenuHandler implements AboutHandler {

  private final MacDesktopIntegration integration;

  private final CharlesFrame frame;

  @Override
  public final void handleAbout(AboutEvent e) {
    // The event has the frame as its source, id 0 and a null command.
    frame.aboutCharlesAction
        .actionPerformed(new ActionEvent(frame, 0, null));
  }

}
