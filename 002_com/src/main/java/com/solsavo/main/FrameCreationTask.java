package com.solsavo.main;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.utils.UIUtils;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class FrameCreationTask implements Runnable {

  private final Main main;

  private final CharlesContext context;

  @Override
  public final void run() {
    final UserInterfaceConfiguration cfg = context.getConfiguration().getUserInterfaceConfiguration();
    // Applied before the frame is constructed, so components created there use the look and feel
    // and the configured font.
    UIUtils.setLookAndFeel(cfg.getDisplayFont(), cfg.getDisplayFontSize());
    // Later event thread tasks read main.frame, so this task must run before them.
    main.frame = new CharlesFrame((CharlesGUIContext) context);
  }

}
