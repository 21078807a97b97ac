package com.solsavo.gui.transaction.frames;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {

    private boolean pending;
    private TabbedViewFrame owner;

    TabChangeListener(TabbedViewFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent ev) {
        // While a refresh is queued, further changes are dropped.
        if (!pending) {
            pending = true;
            // coalesce bursts of changes into one deferred refresh
            SwingUtilities.invokeLater(() -> {
                // pending is cleared before refresh runs, so a change during the refresh
                // queues another one.
                pending = false;
                owner.refresh();
            });
        }
    }
}
