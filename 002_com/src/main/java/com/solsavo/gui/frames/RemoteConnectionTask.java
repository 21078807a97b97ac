/*
 * Runnable that forwards one proxy event, and the connection it carries, to the remoteConnection
 * method of the active table model. It reaches that model through the owning listener's frame.
 * Only the owner is null-checked.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class RemoteConnectionTask implements Runnable {

    private ProxyEvent event;
    private ActiveConnectionsListener owner;

    RemoteConnectionTask(ActiveConnectionsListener owner, ProxyEvent event) {
        this.event = event;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.frame.activeTableModel.remoteConnection(this.event.getConnection(), this.event);
    }
}
