/*
 * Runs a wrapped action listener and then disposes a dialog, so one button press both does its
 * action and closes the dialog.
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
  public final void actionPerformed(ActionEvent event) {
    actionListener.actionPerformed(event);
    // Reached only when the wrapped listener returns normally; if it throws, the dialog stays
    // open.
    dialog.dispose();
  }

}
