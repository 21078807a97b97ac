/*
 * Runs when the splash finishes. It restarts the shared throttle clock, takes and clears the
 * pending model and frame stored in ThrottledViewFrame, and applies that model to that frame.
 */
package com.solsavo.gui.transaction.frames;

final class DeferredShowTask implements Runnable {
    private ThrottledViewFrame frame;

    DeferredShowTask(ThrottledViewFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void run() {
        ThrottledViewFrame.lastShowTime = System.currentTimeMillis();
        Object model = ThrottledViewFrame.pendingModel;
        // The most recent frame and model stored by setModel are used, since later calls may
        // overwrite both while the splash is shown.
        ThrottledViewFrame frame = ThrottledViewFrame.pendingFrame;
        ThrottledViewFrame.pendingModel = null;
        ThrottledViewFrame.pendingFrame = null;
        if (model != null)
            frame.setModel(model);
    }
}
