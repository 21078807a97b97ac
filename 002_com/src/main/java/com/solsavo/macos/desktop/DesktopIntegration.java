/*
 * Contract for installing desktop handlers, reporting hidden state and raising the application.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;

public interface DesktopIntegration {

  void install(final CharlesFrame frame);

  boolean isHidden();

  void bringToFront();

}
