/*
 * Context menu for one tab's frame with three actions in order: Close, Close Others and Close All;
 * the last two labels come from the resource bundle, while Close is fixed text.
 */
package com.solsavo.gui.lib;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import javax.swing.JPopupMenu;

class TabbedDesktopPane$TabPopupMenu extends JPopupMenu {

	final TabbedDesktopPane pane;

	TabbedDesktopPane$TabPopupMenu(TabbedDesktopPane pane,
			final DesktopFrame frame) {
		this.pane = pane;
		add(new TabbedDesktopPane$TabPopupMenu$1(
				this, "Close",
				pane, frame));
		add(new TabbedDesktopPane$TabPopupMenu$2(
				this,
				BundleUtils.getString(Strings_.ACTION_CLOSEOTHERS_NAME),
				pane, frame));
		add(new TabbedDesktopPane$TabPopupMenu$3(
				this,
				BundleUtils.getString(Strings_.ACTION_CLOSEALL_NAME), pane));
	}
}
