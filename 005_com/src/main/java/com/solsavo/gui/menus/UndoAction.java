package com.solsavo.gui.menus;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Edit menu item: the focused text component's own undo (installed by UIUtils with its UndoManager).
 */
class UndoAction extends AbstractAction {

	UndoAction(EditMenu menu, String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PermanentFocusAction.performFocused("undo");
	}
}
