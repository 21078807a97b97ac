/*
 * Popup action that calls shutdown on the connection it was built with, and does nothing when that
 * connection is null.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ConnectionTerminateAction extends AbstractAction {
    final Connection connection;
    final ConnectionTablePopupListener popupListener;

    ConnectionTerminateAction(ConnectionTablePopupListener popupListener, String name, Connection connection) {
        super(name);
        this.popupListener = popupListener;
        this.connection = connection;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (this.connection != null) {
            this.connection.shutdown();
        }

    }
}
