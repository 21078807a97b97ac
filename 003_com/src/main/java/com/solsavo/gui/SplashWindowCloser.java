package com.solsavo.gui;

import java.util.Objects;

final class SplashWindowCloser
  implements Runnable
{
  /**
   * Defines a CharlesGUIContext.
   */
  private CharlesGUIContext ctx;

  /**
   * Creates a new runnable with specified CharlesGUIContext.
   * @param ctx CharlesGUIContext
   */
   SplashWindowCloser(CharlesGUIContext ctx)
  {
    Objects.requireNonNull(ctx);

    this.ctx = ctx;
  }

  /**
   * {@inheritDoc}
   * Closes the splash window.
   */
  @Override
  public final void run()
  {
    ctx.splashWindow.close();
    // Cleared so later dialogs find no splash and skip hiding and reshowing it.
    ctx.splashWindow = null;
  }

}
