/*
 * Defines lookups for delegating actions by key and menus by id, plus switcher registration.
 */
package com.solsavo.gui.actions;

import com.solsavo.gui.menus.ViewMenu;

public interface ActionRegistry {
    DelegatingAction getAction(String key);

    ViewMenu getMenu(String id);

    boolean addSwitcher(ActionSwitcher switcher);
}
