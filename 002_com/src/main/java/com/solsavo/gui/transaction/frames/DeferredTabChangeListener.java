/*
 * Merges tab-change events from the tabbed pane into one deferred reselect of the host frame on
 * the Swing event queue, so a burst of changes before the queued task runs causes a single
 * reselect.
 */
package com.solsavo.gui.transaction.frames;

import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class DeferredTabChangeListener implements ChangeListener {
    private boolean updatePending;

    private TabbedTransactionViewFrame host;

    DeferredTabChangeListener(TabbedTransactionViewFrame host) {
        this.host = Objects.requireNonNull(host);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public final void stateChanged(@SuppressWarnings("unused") ChangeEvent event) {
        // The flag is cleared inside the queued task, so any change after it has run schedules a
        // fresh reselect.
        if(!this.updatePending) {
            this.updatePending = true;
            SwingUtilities.invokeLater(() -> {
                updatePending = false;
                host.reselect();
            });

        }
    }
}
