package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Objects;

final class SelectAllItemListener implements ItemListener {
    private SelectAllCheckBox checkBox;

    SelectAllItemListener(SelectAllCheckBox selectAllCheckBox) {
        Objects.requireNonNull(selectAllCheckBox);
        this.checkBox = selectAllCheckBox;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void itemStateChanged(ItemEvent itemEvent) {
        Iterator iterator = this.checkBox.children.iterator();
        boolean selected = this.checkBox.isSelected();

        while (iterator.hasNext()) {
            OptionCheckBox checkBox;
            // Disabled options keep their current state and are not changed by select-all.
            if ((checkBox = (OptionCheckBox) iterator.next()).isEnabled()) {
                checkBox.setSelected(selected);
            }
        }

        // setClean runs after the loop, once every enabled child matches this box.
        this.checkBox.setClean();
    }
}
