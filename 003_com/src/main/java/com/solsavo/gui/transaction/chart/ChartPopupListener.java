/*
 * Opens a context menu with two chart actions on the table when the platform's popup trigger
 * occurs.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class ChartPopupListener extends MouseAdapter {
	
	final ChartJTable table;

	ChartPopupListener(ChartJTable table) {
		super();
		if (table == null) {
			throw new NullPointerException();
		}
		this.table = table;
	}

	/**
	 * Both press and release are checked because Swing platforms differ in which of the two
	 * reports the popup trigger; consuming the event keeps other listeners from acting on it.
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

	/**
	 * Builds a new menu on each trigger, with labels from the resource bundle, and shows it at the
	 * click point on the source component.
	 */
	private void showPopupMenu(MouseEvent e) {
		JPopupMenu menu = new JPopupMenu();
		menu.add(new ChartJTable$1$1(this, BundleUtils.getString(Strings_.LABEL_EXPORTCHART)));
		menu.add(new ChartJTable$1$2(this, BundleUtils.getString(Strings_.LABEL_COPYCHART)));
		menu.show((Component) e.getSource(), e.getX(), e.getY());
	}
	
}
