/*
 * Routes the macOS Preferences menu item to the frame's preferences action, so both entry points
 * run the same code.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;

import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.event.ActionEvent;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class PreferencesMenuHandler implements PreferencesHandler {

  private final MacDesktopIntegration integration;

  private final CharlesFrame frame;

  @Override
  public final void handlePreferences(final PreferencesEvent e) {
    // The event has the frame as its source, id 0 and a null command.
    frame.preferencesAction
        .actionPerformed(new ActionEvent(frame, 0, null));
  }

}
