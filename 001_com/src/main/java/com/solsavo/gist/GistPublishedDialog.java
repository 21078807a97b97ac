/*
 * Shows an information message with the new gist's URL over the currently active window; it is run
 * on the Swing event thread.
 */
package com.solsavo.gist;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

import org.eclipse.egit.github.core.Gist;

/**
 * displays a dialog confirming that the Gist has been published,
 * with an option callback
 */
final class GistPublishedDialog implements Runnable {

  /**
   * Package-visible so that the option listener can reach the configuration through this dialog.
   */
  final CharlesContext context;

  private Gist gist;

  private GistCreateTask task;

  GistPublishedDialog(GistCreateTask task, CharlesContext context, Gist gist) {
    this.task = task;
    this.context = context;
    this.gist = gist;
  }

  @Override
  public final void run() {
    // When suppressOption is set no listener is passed, so the dialog offers no option callback.
    GistUrlOptionListener gistUrlOptionListener = task.suppressOption ? null : new GistUrlOptionListener(this);
    ExtendedJOptionPane.showMessage(
        KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
        "Gist published at " + gist.getHtmlUrl(),
        "Gist Published",
        JOptionPane.INFORMATION_MESSAGE, gistUrlOptionListener);
  }

}
