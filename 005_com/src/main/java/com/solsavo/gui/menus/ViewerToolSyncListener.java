/*
 * Sets the viewer tool check box from the "toolEnabled" property of the content type settings;
 * other properties are ignored.
 */
package com.solsavo.gui.menus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class ViewerToolSyncListener implements PropertyChangeListener {
    private JCheckBoxMenuItem checkBoxItem;
    private ViewMenu viewMenu;

    ViewerToolSyncListener(ViewMenu viewMenu, JCheckBoxMenuItem checkBoxItem) {
        this.viewMenu = viewMenu;
        this.checkBoxItem = checkBoxItem;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertychangeevent) {
        if (propertychangeevent.getPropertyName().equals("toolEnabled")) {
            // The item listener stays attached here; it reverts only when the check mark and
            // isToolEnabled() differ.
            this.checkBoxItem.setSelected(((Boolean) propertychangeevent.getNewValue()).booleanValue());
        }
    }
}
