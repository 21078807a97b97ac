/*
 * Keeps a menu item's label in step with the app's visibility on macOS: the callbacks set the
 * label to "Show ..." while the app is hidden and to "Hide ..." while it is shown.
 */
package com.solsavo.gui;

import com.solsavo.macos.AppVisibilityListener;

import java.awt.MenuItem;

final class MacMenuLabelUpdater implements AppVisibilityListener {

    private MenuItem menuItem;

    MacMenuLabelUpdater(final MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public final void onAppUnhidden() {
        menuItem.setLabel("Hide Charles");
    }

    @Override
    public final void onAppHidden() {
        menuItem.setLabel("Show Charles");
    }
}
