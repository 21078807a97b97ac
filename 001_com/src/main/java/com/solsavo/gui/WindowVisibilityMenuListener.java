/*
 * Relabels a menu item as the watched window is hidden or shown, so the label names the opposite
 * action.
 */
package com.solsavo.gui;

import java.awt.MenuItem;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class WindowVisibilityMenuListener extends ComponentAdapter{
    private MenuItem item;

    WindowVisibilityMenuListener(MenuItem item) {
        this.item = item;
    }

    public final void componentHidden(ComponentEvent e) {
        item.setLabel("Show Charles");
    }

    public final void componentShown(ComponentEvent e) {
        item.setLabel("Hide Charles");
    }
}
