/*
 * Callback through which an element switches its actions using a given registry.
 */
package com.solsavo.gui.actions;

public interface ActionSwitchable {

    public void switchActions(ActionRegistry registry);
}
