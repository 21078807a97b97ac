/*
 * Collapses a burst of change events into a single refreshTabs call on the given frame, run later
 * on the Swing event thread.
 */
package com.solsavo.gui.transaction.frames;

import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class DebouncedRefreshListener implements ChangeListener {

    private boolean refreshPending;
    private AbstractTabbedModelViewFrame frame;

    DebouncedRefreshListener(final AbstractTabbedModelViewFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    @Override
    public final void stateChanged(final ChangeEvent e) {
        // The flag is cleared before refreshTabs runs, so a change that arrives during the refresh
        // queues one more.
        if (!refreshPending) {
            refreshPending = true;
            SwingUtilities.invokeLater(() -> {
                refreshPending = false;
                frame.refreshTabs();
            });
        }
    }
}
