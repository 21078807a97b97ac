/*
 * Shows an I/O error from a save-all run in an error dialog titled "Save All", placed over the
 * component that fired the triggering action event.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

final class SaveAllErrorTask implements Runnable {
  private ActionEvent event;
  private IOException error;

  SaveAllErrorTask(final ChartImageSaver saveAll, final ActionEvent event, final IOException error) {
    this.event = event;
    this.error = error;
  }

  @Override
  public final void run() {
    ExtendedJOptionPane.showError((Component) this.event.getSource(), this.error, "Save All", 0);
  }
}
