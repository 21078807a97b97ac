package com.solsavo.gui.actions;

import com.solsavo.gui.menus.ViewMenu;

/**
 * Provides actions and view menus by name.
 */
public interface ActionFactory {

    /**
     * Callers get a DelegatingAction, so its delegate can be switched later.
     */
    DelegatingAction createAction(String id);

    ViewMenu createViewMenu(String name);

    boolean applySwitcher(ActionSwitcher switcher);
}
