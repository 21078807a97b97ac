/*
 * Runnable that delivers a held-back selection, reading and clearing the shared static pending
 * fields of SelectionAwareFrame before selecting.
 */
package com.solsavo.gui.transaction.frames;

import java.util.Objects;

final class PendingSelectionTask implements Runnable {
    PendingSelectionTask(SelectionAwareFrame frame) {
        Objects.requireNonNull(frame);
    }

    @Override
    public final void run() {
        SelectionAwareFrame.lastSwitchTime = System.currentTimeMillis();
        Object object;
        SelectionAwareFrame frame;
        object = SelectionAwareFrame.pendingValue;
        // The value goes to whichever frame stored it last, not to the frame passed to the
        // constructor.
        frame = SelectionAwareFrame.pendingOwner;
        SelectionAwareFrame.pendingValue = null;
        SelectionAwareFrame.pendingOwner = null;
        if(object != null) {
            frame.select(object);
        }
    }
}
