/*
 * Shows a popup menu over the active-connections table with Cancel and Terminate actions, each
 * built with the Connection of the row under the pointer.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

class ConnectionsTableMouseListener extends
		com.solsavo.gui.lib.table.jPXB {
	ConnectionsTableMouseListener(ActiveConnectionsFrame frame) {
		super(5);
		java.util.Objects.requireNonNull(frame);
	}
	/**
	 * The popup trigger is checked on both press and release because platforms differ in which one
	 * reports it; consuming the event stops other listeners from handling it.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e);
			e.consume();
		}
	}
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e);
			e.consume();
		}
	}
	private void showPopupMenu(MouseEvent e) {
		JTable source = (JTable) e.getSource();
		int row = source.rowAtPoint(e.getPoint());
		// Column -1 is used to get the row's Connection object itself, as the cast expects, not a
		// displayed cell.
		Connection c = (Connection) source.getValueAt(
				row, -1);
		JPopupMenu popup = new JPopupMenu();
		popup.add(new ActiveConnectionsFrame$4$1(this,
				"Cancel", c));
		popup.add(new ActiveConnectionsFrame$4$2(this,
				"Terminate", c));
		popup.show((Component) e.getSource(), e.getX(),
				e.getY());
	}
}
