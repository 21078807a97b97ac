/*
 * Checkbox listener that passes each toggle to the popup menu, which applies or withdraws its
 * location in the given location-selecting tool.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.tools.spi.LocationSelectingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class LocationSelectingListener implements ItemListener {
    /**
     * Unlike menu, the tool is not checked for null here, so a null tool fails only on the first
     * toggle.
     */
    private LocationSelectingTool tool;

    private AbstractModelNodePopupMenu menu;

    LocationSelectingListener(AbstractModelNodePopupMenu menu, LocationSelectingTool tool) {
        this.tool = tool;
        Objects.requireNonNull(menu);
        this.menu = menu;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // On select, the location is selected first and then activatePreferSelectedHosts is
        // called. Deselect only deselects.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            this.menu.selectLocation(this.tool);
            this.tool.activatePreferSelectedHosts();
        } else {
            this.menu.deselectLocation(this.tool);
        }
    }
}
