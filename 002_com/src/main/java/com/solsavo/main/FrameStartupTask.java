/*
 * Calls startup on Main's frame, which must already be created when this runs.
 */
package com.solsavo.main;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class FrameStartupTask implements Runnable {

  private final Main main;

  @Override
  public final void run() {
    main.frame.startup();
  }

}
