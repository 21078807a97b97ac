/*
 * Close Others action: removes every frame except the one the popup was opened for, through the
 * menu's pane; the kept frame stays open.
 */
package com.solsavo.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TabbedDesktopPane$TabPopupMenu$2 extends AbstractAction {
	final TabbedDesktopPane pane;
	final DesktopFrame frame;
	final TabbedDesktopPane$TabPopupMenu menu;

	TabbedDesktopPane$TabPopupMenu$2(TabbedDesktopPane$TabPopupMenu menu,
			String title, TabbedDesktopPane pane, DesktopFrame frame) {
		super(title);
		this.menu = menu;
		this.pane = pane;
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		menu.pane.removeOtherFrames(frame);
	}

}
