/*
 * Runnable that, when run, tells the active table model that the connection carried by a proxy
 * event has completed a transaction. The event is read only inside run, and only the owner is
 * null-checked.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class TransactionCompleteEventTask implements Runnable {

    private ProxyEvent event;
    private ActiveConnectionsListener owner;

    TransactionCompleteEventTask(ActiveConnectionsListener owner, ProxyEvent event) {
        this.event = event;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.frame.activeTableModel.transactionComplete(this.event.getConnection());
    }
}
