/*
 * Checkbox listener that tells the popup menu to apply its location to one location-using tool.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.tools.spi.LocationUsingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class UsingToolListener implements ItemListener {
    private LocationUsingTool tool;

    private AbstractModelNodePopupMenu menu;

    UsingToolListener(AbstractModelNodePopupMenu menu, LocationUsingTool tool) {
        this.tool = tool;
        Objects.requireNonNull(menu);
        this.menu = menu;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // The state change is ignored: both selecting and deselecting call useLocation.
        this.menu.useLocation(this.tool);
    }
}
