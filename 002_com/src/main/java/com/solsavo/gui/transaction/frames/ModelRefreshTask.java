/*
 * Runs one coalesced refresh of a ModelListeningFrame on the event thread and queues itself again
 * if model events arrived meanwhile.
 */
package com.solsavo.gui.transaction.frames;

import java.util.Objects;

import javax.swing.SwingUtilities;

final class ModelRefreshTask implements Runnable {
  private ModelListeningFrame frame;

  ModelRefreshTask(ModelListeningFrame self) {
    Objects.requireNonNull(self);
    this.frame = self;
  }

  @Override
  public final void run() {
    synchronized (frame) {
      frame.refreshing = true;
      frame.dirty = false;
    }

    // reselect runs outside the lock, so events raised during it can still enter scheduleRefresh
    // and set dirty.
    frame.reselect();

    synchronized (frame) {
      frame.refreshing = false;
      frame.scheduled = false;
      if (frame.dirty) {
        // scheduled is set again before requeueing, so events before the next run don't queue a
        // second task.
        frame.scheduled = true;
        SwingUtilities.invokeLater(this);
      }
    }
  }

}
