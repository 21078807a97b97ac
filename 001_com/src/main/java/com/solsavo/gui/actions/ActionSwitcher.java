package com.solsavo.gui.actions;

/**
 * Switches the actions provided by an ActionFactory.
 */
public interface ActionSwitcher {

    /**
     * Receives the factory from which the switcher takes its actions.
     */
    void switchActions(ActionFactory factory);
}
