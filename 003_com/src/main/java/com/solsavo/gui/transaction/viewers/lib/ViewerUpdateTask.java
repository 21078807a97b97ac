/*
 * Runnable that carries a transaction and a target viewer. When run, it hands both to showViewer
 * on the viewer held by its loader.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.util.Objects;

final class ViewerUpdateTask implements Runnable {

    private TransactionRecord transaction;
    private TransactionSide side;
    private TransactionViewer2 viewer;
    private ViewerLoader owner;

    ViewerUpdateTask(ViewerLoader owner, TransactionRecord transaction, TransactionSide side, TransactionViewer2 viewer) {
        this.transaction = transaction;
        this.side = side;
        this.viewer = viewer;
        // Only the loader is checked for null; a null transaction or viewer is passed on
        // unchanged.
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void run() {
        owner.viewer.showViewer(transaction, viewer);
    }

}
