/*
 * Runnable that reports a started transaction for the event's connection to the active table
 * model, through the owning listener's frame. The event is held until the task runs.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class TransactionStartedTask implements Runnable {

    private ProxyEvent event;
    private ActiveConnectionsListener owner;

    TransactionStartedTask(ActiveConnectionsListener owner, ProxyEvent event) {
        this.event = event;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.frame.activeTableModel.transactionStarted(this.event.getConnection());
    }
}
