package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.transaction.support.StatusChangeAdapter;

import java.util.Objects;

import javax.swing.JTabbedPane;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Change-listener helper to monitor tab-to-tab changes to update the details
 * panel.
 */
final class TabSelectionRefresher extends StatusChangeAdapter {
    private TransactionViewFrame owner;

    /**
     * Constructs a listener on the given component for the given owner.
     *
     * @param owner
     *            frame owner that will be reselected upon status change.
     * @param component
     *            component the listener will be attached to.
     */
    TabSelectionRefresher(@NonNull TransactionViewFrame owner, JTabbedPane component) {
        // The adapter watches the given tabbed pane, and the owner must not be null.
        super(component);
        this.owner = Objects.requireNonNull(owner);
    }

    /*
     * (non-Javadoc)
     * @see com.solsavo.gui.transaction.support.StatusChangeAdapter#fireStatusChanged()
     */
    @Override
    protected final void fireStatusChanged() {
        // Any status change reselects the owner's current value so the details redraw. Nothing
        // happens when nothing is selected.
        this.owner.reselect();
    }
}
