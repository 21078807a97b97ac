/*
 * Forces a tool's menu checkbox back to the tool's active state after each item change, so the
 * tool, not the click, decides what the box shows.
 */
package com.solsavo.gui.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ToolItemStateListener implements ItemListener {
    private CharlesGUITool tool;
    private ToolCheckBoxMenuItem item;

    ToolItemStateListener(ToolCheckBoxMenuItem item, CharlesGUITool tool) {
        this.tool = tool;
        this.item = Objects.requireNonNull(item);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // The inequality test ends the loop: setSelected raises another item event, which then
        // finds the states equal.
        if (item.isSelected() != tool.isActive()) {
            item.setSelected(tool.isActive());
        }
    }
}
