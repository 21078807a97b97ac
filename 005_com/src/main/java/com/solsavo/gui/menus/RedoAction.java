package com.solsavo.gui.menus;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Edit menu item: the focused text component's own redo (installed by UIUtils with its UndoManager).
 */
class RedoAction extends AbstractAction {

	RedoAction(EditMenu menu, String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PermanentFocusAction.performFocused("redo");
	}
}
