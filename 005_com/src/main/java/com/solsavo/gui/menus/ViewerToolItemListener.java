/*
 * Keeps the viewer tool check box from diverging from the content type settings by undoing user
 * clicks on it.
 */
package com.solsavo.gui.menus;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;

import com.solsavo.gui.transaction.viewers.ContentTypeSettings;

final class ViewerToolItemListener implements ItemListener {
    private JCheckBoxMenuItem checkBoxItem;
    private ContentTypeSettings settings;
    private ViewMenu menu;

    ViewerToolItemListener(ViewMenu viewMenu, JCheckBoxMenuItem checkBoxItem, ContentTypeSettings contentTypeSettings) {
        this.menu = viewMenu;
        this.checkBoxItem = checkBoxItem;
        this.settings = contentTypeSettings;
    }

    // The check mark only mirrors the setting, so a click on the item is reverted.
    @Override
    public final void itemStateChanged(ItemEvent itemevent) {
        // setSelected fires this method again, but the two values then match, so the revert stops
        // after one round. For example, unchecking while the tool is enabled sets the item back to
        // checked.
        if (this.checkBoxItem.isSelected() != this.settings.isToolEnabled()) {
            this.checkBoxItem.setSelected(this.settings.isToolEnabled());
        }
    }
}
