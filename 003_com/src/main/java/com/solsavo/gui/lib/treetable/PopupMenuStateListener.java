package com.solsavo.gui.lib.treetable;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * While the handler's popup menu is open, a double click does not also open the text popup.
 */
final class PopupMenuStateListener implements PopupMenuListener {

	private final TreeTablePopupMouseHandler handler;

	PopupMenuStateListener(TreeTablePopupMouseHandler handler) {
		this.handler = handler;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		handler.suppressDoubleClick = true;
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		handler.suppressDoubleClick = false;
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		handler.suppressDoubleClick = false;
	}
}
