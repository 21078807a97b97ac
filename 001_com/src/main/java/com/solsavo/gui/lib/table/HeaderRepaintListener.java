/*
 * Repaints the table header whenever any observed property changes, whichever property it is.
 */
package com.solsavo.gui.lib.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

final class HeaderRepaintListener implements PropertyChangeListener {
	
	private JTable table;
	
	HeaderRepaintListener(final JTable table) {
		this.table = table;
	}
	
	@Override
	public final void propertyChange(final PropertyChangeEvent e) {
		this.table.getTableHeader().repaint();
	}
}
