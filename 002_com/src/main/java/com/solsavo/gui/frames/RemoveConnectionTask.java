/*
 * Runnable that removes one connection from the active table model of the owning listener's frame.
 * The owner must be non-null; the connection is passed through unchecked.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.util.Objects;

final class RemoveConnectionTask implements Runnable {

    private Connection connection;
    private ActiveConnectionsListener owner;

    RemoveConnectionTask(ActiveConnectionsListener owner, Connection connection) {
        this.connection = connection;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.frame.activeTableModel.remove(this.connection);
    }
}
