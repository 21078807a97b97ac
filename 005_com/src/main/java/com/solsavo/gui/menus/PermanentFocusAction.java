package com.solsavo.gui.menus;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Runs an action (cut, copy, paste) on the component that last held the keyboard focus, since
 * choosing the menu item takes the focus away from it.
 */
class PermanentFocusAction extends AbstractAction {

	private final Action action;

	PermanentFocusAction(Action action) {
		super((String) action.getValue(NAME));
		this.action = action;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (focusOwner instanceof JComponent) {
			action.actionPerformed(new ActionEvent(focusOwner, ActionEvent.ACTION_PERFORMED, null));
		}
	}

	/**
	 * Runs the focused component's own action of that name (its "undo" or "redo"), if it has one.
	 */
	static void performFocused(String actionKey) {
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (focusOwner instanceof JComponent c) {
			Action a = c.getActionMap().get(actionKey);
			if (a != null && a.isEnabled()) {
				a.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, actionKey));
			}
		}
	}
}
