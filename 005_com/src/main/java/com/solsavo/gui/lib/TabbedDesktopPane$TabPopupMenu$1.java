/*
 * Close action: removes the frame the popup was opened for from the desktop pane, reaching it
 * through the menu's pane field rather than its own.
 */
package com.solsavo.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TabbedDesktopPane$TabPopupMenu$1 extends AbstractAction {
	final TabbedDesktopPane pane;
	final DesktopFrame frame;
	final TabbedDesktopPane$TabPopupMenu menu;

	TabbedDesktopPane$TabPopupMenu$1(TabbedDesktopPane$TabPopupMenu menu,
			String title, TabbedDesktopPane pane, DesktopFrame frame) {
		super(title);
		this.menu = menu;
		this.pane = pane;
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		menu.pane.removeFrame(frame);
	}

}
