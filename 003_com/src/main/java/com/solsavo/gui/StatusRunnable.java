package com.solsavo.gui;

import java.util.Objects;

/**
 * Shows a status message on the splash window, or on the main frame once there is no splash window.
 */
final class StatusRunnable implements Runnable {
    private String status;
    private CharlesGUIContext owner;

    StatusRunnable(CharlesGUIContext owner, String status) {
        this.status = status;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void run() {
        // splashWindow is read when this runs, not when it is queued, so a splash closed in
        // between sends the status to the frame.
        if (owner.splashWindow != null) {
            owner.splashWindow.showStatus(status);
        } else {
            CharlesFrame.getInstance().status(status);
        }
    }
}
