/*
 * Runnable with the same effect as the event-based completion task. On run it passes the event's
 * connection to transactionComplete on the active table model. Construction requires only a
 * non-null owner.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class TransactionCompleteTask2 implements Runnable {

    private ProxyEvent event;
    private ActiveConnectionsListener owner;

    TransactionCompleteTask2(ActiveConnectionsListener owner, ProxyEvent event) {
        this.event = event;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.frame.activeTableModel.transactionComplete(this.event.getConnection());
    }
}
