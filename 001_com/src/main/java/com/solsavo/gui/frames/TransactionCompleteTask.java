/*
 * Runnable that lowers the active transaction count for the event's connection in the owning
 * frame's table model; the model ignores connections it no longer tracks.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionCompleteTask implements Runnable {
    private ProxyEvent event;
    private ActiveConnectionsListener owner;

    TransactionCompleteTask(ActiveConnectionsListener owner, ProxyEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void run() {
        this.owner.frame.activeTableModel.transactionComplete(this.event.getConnection());
    }
}
