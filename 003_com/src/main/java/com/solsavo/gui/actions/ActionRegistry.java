/*
 * Registers switchable elements and hands out delegating actions by key and view menus by name.
 */
package com.solsavo.gui.actions;

import com.solsavo.gui.menus.ViewMenu;

public interface ActionRegistry {

    public boolean register(ActionSwitchable element);

    public ActionDelegate getAction(String key);

    public ViewMenu getViewMenu(String name);

}
