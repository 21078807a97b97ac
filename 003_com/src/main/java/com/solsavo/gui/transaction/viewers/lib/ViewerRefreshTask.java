/*
 * Runnable that calls refresh on the owner held by the DelayedUpdateTask it was built with.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.Objects;

final class ViewerRefreshTask implements Runnable {

    private DelayedUpdateTask owner;

    ViewerRefreshTask(DelayedUpdateTask owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void run() {
        owner.owner.refresh();
    }

}
