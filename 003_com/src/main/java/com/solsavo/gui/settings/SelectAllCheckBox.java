package com.solsavo.gui.settings;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import lombok.Getter;

/**
 * Extends a checkbox and manages a list of child checkboxes.
 */
class SelectAllCheckBox extends JCheckBox {

    /**
     * Marks whether the italic, faded style is applied. font and color keep the originals for
     * setClean.
     */
    private boolean dirty = false;
    private Font font;
    private Color color;

    @Getter
    final List<OptionCheckBox> children = new ArrayList<OptionCheckBox>();

    SelectAllCheckBox(String title, boolean selected) {
        super(title, selected);
        addItemListener(new SelectAllItemListener(this));
    }

    /**
     * Registers a child check box and sets its selected state to match this one.
     *
     * @param child
     *          the child check box
     */
    public void register(OptionCheckBox child) {
        children.add(child);
        // A newly registered child copies this box's current state.
        child.setSelected(this.isSelected());
        child.addItemListener(new SelectAllDirtyListener(this));
    }

    /**
     * Check if the selected state of any child check box differs from the selected state of the container.
     *
     * @return true if at least one child checkbox differs from the container's state.
     */
    protected boolean isDirty() {
        // With no children this returns false.
        final boolean state = this.isSelected();

        for (OptionCheckBox childState : children) {
            if (childState.isSelected() != state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Update the UI to indicate the state is dirty.
     */
    protected void setDirty() {
        // The guard stores the original font and colour only once. A second call would otherwise
        // save the faded style as the original.
        if (!dirty) {
            dirty = true;
            font = this.getFont();
            this.setFont(font.deriveFont(Font.ITALIC));
            color = this.getForeground();
            // Halves the alpha with integer division, so 255 becomes 127.
            this.setForeground(new Color(
                    color.getRed(),
                    color.getGreen(),
                    color.getBlue(),
                    color.getAlpha() / 2));
        }
    }

    /**
     * Update the UI to indicate the state is not dirty.
     */
    protected void setClean() {
        if (dirty) {
            dirty = false;
            this.setFont(font);
            this.setForeground(color);
        }
    }
}
