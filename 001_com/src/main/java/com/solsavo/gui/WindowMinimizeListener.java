/*
 * Swaps a menu item's label between show and hide texts as the window is minimized and restored,
 * so the item always names the opposite action.
 */
package com.solsavo.gui;

import java.awt.MenuItem;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowMinimizeListener extends WindowAdapter {
    private MenuItem item;

    WindowMinimizeListener(MenuItem menuItem) {
        this.item = menuItem;
    }

    @Override
    public final void windowDeiconified(WindowEvent windowEvent) {
        this.item.setLabel("Hide Charles");
    }

    @Override
    public final void windowIconified(WindowEvent windowEvent) {
        this.item.setLabel("Show Charles");
    }
}
