package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * Menu action that calls shutdown() on the chosen connection. Does nothing if the connection is
 * null.
 */
class ActiveConnectionsFrame$4$2 extends AbstractAction {

	final Connection connection;

	final ConnectionTablePopupListener popupListener;

	ActiveConnectionsFrame$4$2(ConnectionTablePopupListener popupListener, String name, Connection connection) {
		super(name);
		this.connection = connection;
		this.popupListener = Objects.requireNonNull(popupListener);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
        final Connection connection = this.connection;

        if (connection != null) {
            connection.shutdown();
        }
	}
}
