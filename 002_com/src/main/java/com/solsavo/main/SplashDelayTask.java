/*
 * Shows the shareware status on the splash window and sets its delay to 10, after which Main's
 * thread calls executeDelay.
 */
package com.solsavo.main;

import com.solsavo.gui.SplashWindow;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class SplashDelayTask implements Runnable {

  private final Main main;

  private final SplashWindow splashWindow;

  @Override
  public final void run() {
    splashWindow.showSharewareStatus();
    splashWindow.setDelay(10);
  }

}
