/*
 * Popup menu whose items are rebuilt on every show: old items are removed, the subclass adds fresh
 * ones in prepare, and the menu opens at the click point.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public abstract class SelectAwareXHTMLPopupMenu extends JPopupMenu {

	public void show(final MouseEvent e) {
		if (getComponentCount() != 0) {
			removeAll();
		}

		prepare(e);

		final Component c = (Component) e.getSource();
		show(c, e.getX(), e.getY());
	}

	protected abstract void prepare(MouseEvent e);
}
