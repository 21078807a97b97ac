/*
 * Mirrors the application's macOS hidden and unhidden events into the integration's hidden flag,
 * which the Lombok-generated isHidden getter then reports to callers.
 */
package com.solsavo.macos.desktop;

import java.awt.desktop.AppHiddenEvent;
import java.awt.desktop.AppHiddenListener;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class AppVisibilityListener implements AppHiddenListener {

  private final MacDesktopIntegration integration;

  @Override
  public final void appUnhidden(AppHiddenEvent e) {
    integration.hidden = false;
  }

  @Override
  public final void appHidden(AppHiddenEvent e) {
    integration.hidden = true;
  }

}
