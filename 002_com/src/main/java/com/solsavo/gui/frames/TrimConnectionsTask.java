/*
 * Timer task that passes a trim of the connection table to the Swing event thread and skips the
 * tick while the frame has no table model yet.
 */
package com.solsavo.gui.frames;

import java.util.Objects;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class TrimConnectionsTask extends TimerTask {

   private ActiveConnectionsFrame frame;

   TrimConnectionsTask(final ActiveConnectionsFrame frame) {
      super();
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void run() {
      if (this.frame.activeTableModel != null) {
         SwingUtilities.invokeLater(() -> this.frame.activeTableModel.trim());
      }
   }
}
