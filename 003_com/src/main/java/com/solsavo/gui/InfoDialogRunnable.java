package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.util.Objects;

import javax.swing.JOptionPane;

final class InfoDialogRunnable
  implements Runnable
{
  private String message;
  private String title;
  /**
   * Defines a CharlesGUIContext.
   */
  private CharlesGUIContext ctx;

  /**
   * Creates a new runnable.
   * @param ctx CharlesGUIContext
   * @param message Info message
   * @param title Dialog title
   */
   InfoDialogRunnable(CharlesGUIContext ctx, String message, String title)
  {
    this.message = message;
    this.title  = title;

    Objects.requireNonNull(ctx);

    this.ctx = ctx;
  }

  /**
   * {@inheritDoc}
   * Alerts the user of the message.
   */
  @Override
  public final void run()
  {
    // The splash is hidden so it does not cover the dialog. The field is read again afterwards, so
    // a splash closed while the dialog was open is not reshown.
    if (ctx.splashWindow != null)
    {
      ctx.splashWindow.setVisible(false);
    }

    // Parented to the active window, which is null when no window of this application is active.
    ExtendedJOptionPane.showInfo(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), message, title, JOptionPane.INFORMATION_MESSAGE);

    if (ctx.splashWindow != null)
    {
      ctx.splashWindow.setVisible(true);
    }
  }

}
