/*
 * Wraps an action listener so that after it handles an event, the given dialog is disposed.
 */
package com.solsavo.gui.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class DisposingActionListener implements ActionListener {

  private ActionListener actionListener;
  private JDialog dialog;

  DisposingActionListener(ActionListener actionListener, JDialog dialog) {
    this.actionListener = actionListener;
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // If the wrapped listener throws, dispose is never reached and the dialog stays open.
    actionListener.actionPerformed(e);
    dialog.dispose();
  }

}
