/*
 * Close All action: removes all frames from the menu's pane; it holds no frame, since the choice
 * does not depend on the clicked tab.
 */
package com.solsavo.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TabbedDesktopPane$TabPopupMenu$3 extends AbstractAction {
	final TabbedDesktopPane pane;
	final TabbedDesktopPane$TabPopupMenu menu;

	TabbedDesktopPane$TabPopupMenu$3(TabbedDesktopPane$TabPopupMenu menu,
			String title, TabbedDesktopPane pane) {
		super(title);
		this.menu = menu;
		this.pane = pane;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		menu.pane.removeAllFrames();
	}

}
