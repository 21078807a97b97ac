package com.solsavo.main;

import com.solsavo.CharlesContext;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class ContextInitTask implements Runnable {

  private final Main main;

  private final CharlesContext context;

  /**
   * Initialize the frame, listen for user interface configuration changes and run the base
   * configuration step.
   */
  @Override
  public final void run() {
    // init runs first, so the frame is ready before configuration changes or the base
    // configuration can reach it.
    main.frame.init();
    context
        .getConfiguration()
        .addPropertyChangeListener("userInterfaceConfiguration", new UiConfigChangeListener(this));
    main.applyBaseConfiguration(context);
  }

}
