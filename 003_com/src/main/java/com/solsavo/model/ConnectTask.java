/*
 * Timer task that, when the timer fires, passes its stored proxy event to the listener's
 * beginTransaction. The listener must be non-null at construction; the event may be null.
 */
package com.solsavo.model;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;
import java.util.TimerTask;

final class ConnectTask extends TimerTask {
    private ProxyEvent event;
    private AbstractTransactionListener listener;

    ConnectTask(AbstractTransactionListener listener, ProxyEvent event) {
        this.event = event;
        this.listener = Objects.requireNonNull(listener);
    }

    @Override
    public final void run() {
        listener.beginTransaction(event);
    }
}
