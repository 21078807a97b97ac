/*
 * Callback that is handed an ActionRegistry when switchActions runs.
 */
package com.solsavo.gui.actions;

public interface ActionSwitcher {
    void switchActions(ActionRegistry registry);
}
