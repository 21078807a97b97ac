/*
 * Propagates the select-all box's state to its child option boxes. Each enabled child is set to
 * match, and disabled children are left alone. The box is marked clean only when no disabled child
 * disagrees with the new state.
 */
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
        boolean allMatch = true;

        while (iterator.hasNext()) {
            OptionCheckBox checkBox;
            // A disabled child keeps its value; for example, a disabled unticked child while
            // selecting all leaves the box without setClean.
            if ((checkBox = (OptionCheckBox) iterator.next()).isEnabled()) {
                checkBox.setSelected(selected);
            } else if (checkBox.isSelected() != selected) {
                allMatch = false;
            }
        }

        // setClean runs after the loop, only when every child, enabled or not, matches this box.
        if (allMatch) {
            this.checkBox.setClean();
        }
    }
}
