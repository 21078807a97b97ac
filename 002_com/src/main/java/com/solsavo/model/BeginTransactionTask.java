/*
 * Timer task that, when run, asks the given tracker to begin a transaction for the stored proxy
 * event, so that step can be handed to a scheduler.
 */
package com.solsavo.model;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;
import java.util.TimerTask;

final class BeginTransactionTask extends TimerTask {

    private TransactionTracker listener;

    private ProxyEvent event;

    BeginTransactionTask(final TransactionTracker l, final ProxyEvent e) {
        super();
        this.event = e;
        Objects.requireNonNull(l);
        this.listener = l;
    }

    @Override
    public final void run() {
        listener.beginTransaction(event);
    }
}
