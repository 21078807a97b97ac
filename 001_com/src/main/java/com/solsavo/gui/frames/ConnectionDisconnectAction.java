/*
 * Popup action that closes the handlers of its connection, unlike ConnectionTerminateAction, which
 * shuts the connection down.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ConnectionDisconnectAction extends AbstractAction {
    final Connection connection;
    final ConnectionTablePopupListener popupListener;

    ConnectionDisconnectAction(ConnectionTablePopupListener popupListener, String name, Connection connection) {
        super(name);
        this.popupListener = popupListener;
        this.connection = connection;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A null connection makes the action do nothing; an IOException while closing is only
        // logged at debug level.
        if (this.connection != null) {
            try {
                this.connection.closeHandlers();
            } catch (java.io.IOException e) {
                // the remote side is gone either way
                org.slf4j.LoggerFactory.getLogger(ConnectionDisconnectAction.class).debug("Disconnect: " + e, e);
            }
        }

    }
}
