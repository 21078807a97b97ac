package com.solsavo.gui.navigator;

import org.eclipse.jdt.annotation.Nullable;

/** Holds an item whose selection is pending and tries to reveal it again on each refresh. */
public final class PendingSelection<T> implements Refreshable<T> {
    private final NavigatorBase<T> navigator;

    /**
     * Volatile, so a value set on one thread is seen by refresh on another.
     */
    private volatile @Nullable
    T pending;

    /**
     * Constructor for PendingSelection.
     * @param navigator the navigator base
     */
    public PendingSelection(NavigatorBase<T> navigator) {
        this.pending = null;
        this.navigator = navigator;
    }

    /**
     * Sets the pending element
     * @param value the new pending value
     */
    public final void setPending(final T value) {
        pending = value;
    }

    /** {@inheritDoc} */
    @Override
    public final void refresh() {
        T pending2;
        // The field is read once so the null check and the reveal use the same item. It is cleared
        // only after a successful reveal, so a missing item is retried on each refresh.
        if (((pending2 = pending) != null) && navigator.revealItem(pending2)) {
            pending = null;
        }
    }
}
