/*
 * Relabels an AWT menu item in response to the macOS application being hidden or shown. Each label
 * names the action the item would now perform.
 */
package com.solsavo.gui;

import com.solsavo.macos.MacMenuCallback;

import java.awt.MenuItem;

final class MacHideMenuListener implements MacMenuCallback {
    private MenuItem menuItem;

    MacHideMenuListener(MenuItem item) {
        this.menuItem = item;
    }

    @Override
    public final void onHide() {
        this.menuItem.setLabel("Hide Charles");
    }

    @Override
    public final void onShow() {
        this.menuItem.setLabel("Show Charles");
    }
}
