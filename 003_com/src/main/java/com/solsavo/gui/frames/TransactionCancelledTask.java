/*
 * Runnable that tells the active-connections table model a transaction on the event's connection
 * was cancelled, reaching the model through the listener's frame.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class TransactionCancelledTask implements Runnable {

    private ProxyEvent event;
    private ActiveConnectionsListener listener;

    TransactionCancelledTask(ActiveConnectionsListener activeConnectionsListener, ProxyEvent proxyEvent) {
        this.event = proxyEvent;
        this.listener = Objects.requireNonNull(activeConnectionsListener);
    }

    @Override
    public final void run() {
        listener.frame.activeTableModel.transactionCancelled(event.getConnection());
    }
}
