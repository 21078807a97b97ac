/*
 * Re-applies the select-all box's own dirty flag through the matching setter on each item event,
 * so that whatever setDirty or setClean does is refreshed after the selection toggles.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class SelectAllDirtyListener implements ItemListener {
    private SelectAllCheckBox checkBox;

    SelectAllDirtyListener(SelectAllCheckBox selectAllCheckBox) {
        Objects.requireNonNull(selectAllCheckBox);
        this.checkBox = selectAllCheckBox;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        if (this.checkBox.isDirty()) {
            this.checkBox.setDirty();
        } else {
            this.checkBox.setClean();
        }

    }
}
