/*
 * On each item state change of a select-all checkbox, reapplies the box's current dirty state: a
 * dirty box is set dirty again and a clean one clean again.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SelectAllDirtyListener implements ItemListener {
    private ImportExportDialog.SelectAllCheckBox checkBox;

    SelectAllDirtyListener(ImportExportDialog.SelectAllCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        if (this.checkBox.isDirty()) {
            this.checkBox.setDirty();
        } else {
            this.checkBox.setClean();
        }
    }
}
