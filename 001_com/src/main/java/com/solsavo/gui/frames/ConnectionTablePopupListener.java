/*
 * Shows a context menu for a row of the connections table when the platform's popup trigger fires.
 * The menu offers Disconnect and Terminate actions, both bound to that row's connection. Press and
 * release are both checked because platforms differ on which of them reports the trigger.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;
import com.solsavo.gui.lib.table.CellDoubleClickListener;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

class ConnectionTablePopupListener extends CellDoubleClickListener {
	private ActiveConnectionsFrame frame;

	ConnectionTablePopupListener(ActiveConnectionsFrame frame) {
		super(5);
		this.frame = frame;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
			e.consume();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
			e.consume();
		}
	}

	private void showPopup(MouseEvent e) {
		JTable table = (JTable) e.getSource();
		int row = table.rowAtPoint(e.getPoint());
		// A click below the last row gives -1, so no menu is shown.
		if (row < 0) {
			return;
		}
		// Column -1 is asked for the row's Connection object itself rather than a displayed cell
		// value.
		final Connection c = (Connection) table.getValueAt(row, -1);

		JPopupMenu popup = new JPopupMenu();
		popup.add(new ConnectionDisconnectAction(this, "Disconnect", c));
		popup.add(new ConnectionTerminateAction(this, "Terminate", c));
		popup.show((Component) e.getSource(), e.getX(), e.getY());
	}
}
