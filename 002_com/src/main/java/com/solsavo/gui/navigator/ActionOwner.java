/*
 * A deferred task that, when run, calls scrollRowToVisible on the owning navigator's table with
 * the view row it was given.
 */
package com.solsavo.gui.navigator;

import java.util.Objects;

final class ActionOwner implements Runnable {
    private int row;
    private NavigatorJTable<?> owner;

    ActionOwner(NavigatorJTable<?> owner, int row) {
        this.row = row;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void run() {
        owner.table.scrollRowToVisible(row);
    }
}
