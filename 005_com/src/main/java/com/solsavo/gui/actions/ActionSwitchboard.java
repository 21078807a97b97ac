package com.solsavo.gui.actions;

import com.solsavo.gui.menus.ViewMenu;

/**
 * Looks up switchable actions and view menus by id.
 * @see SwitchableAction
 */
public interface ActionSwitchboard {

	/**
	 * Ids resolve to SwitchableActions, so a control bound once follows whatever delegate is
	 * current.
	 */
	SwitchableAction getAction(String id);
	ViewMenu getViewMenu(String string);
	
	/**
	 * Adds a switch listener.
	 *
	 * @param listener the listener to add
	 */
	public boolean addSwitchListener(ActionSwitchListener listener);
	
}
