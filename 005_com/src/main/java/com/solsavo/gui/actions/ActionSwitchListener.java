/*
 * Callback interface whose single method receives an ActionSwitchboard to act on.
 */
package com.solsavo.gui.actions;

public interface ActionSwitchListener {

	void switchActions(ActionSwitchboard switchboard);
	
}
