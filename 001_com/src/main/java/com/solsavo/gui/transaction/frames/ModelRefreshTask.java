/*
 * Runs on the Swing event thread to refresh a frame. It sets the frame's flags under the frame's
 * lock, so a change that arrives mid-refresh causes one more run.
 */
package com.solsavo.gui.transaction.frames;

import javax.swing.SwingUtilities;

final class ModelRefreshTask implements Runnable {
    private ModelViewFrame frame;

    ModelRefreshTask(ModelViewFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void run() {
        synchronized (frame) {
            frame.refreshing = true;
            frame.refreshQueued = false;
        }
        frame.refresh();
        synchronized (frame) {
            frame.refreshing = false;
            frame.refreshPending = false;
            // A change that arrived during the refresh set refreshQueued, so this same task is
            // posted again instead of a new one being created.
            if (frame.refreshQueued) {
                frame.refreshPending = true;
                SwingUtilities.invokeLater(this);
            }
        }
    }
}
