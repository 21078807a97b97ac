/*
 * Timer task that asks the frame's table model to drop old ended rows, and skips any run before
 * that model has been created.
 */
package com.solsavo.gui.frames;

import java.util.TimerTask;

final class TrimTask extends TimerTask {
    private ActiveConnectionsFrame frame;

    TrimTask(ActiveConnectionsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void run() {
        if (this.frame.activeTableModel != null) {
            this.frame.activeTableModel.trim();
        }

    }
}
