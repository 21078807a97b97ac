/*
 * Shows the registration status on the GUI context's splash window; Main runs it on the event
 * thread.
 */
package com.solsavo.main;

import com.solsavo.gui.CharlesGUIContext;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class RegistrationStatusTask implements Runnable {

  private final Main main;

  @Override
  public final void run() {
    CharlesGUIContext.getGUIInstance().getSplashWindow().showRegistrationStatus();
  }

}
