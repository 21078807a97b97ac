package com.solsavo.gui.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The item listener is used to keep the menu item in sync with the tool's active state. 
 * 
 */
final class ToolItemSyncListener implements ItemListener {

    private CharlesGUITool tool;
    private ToolCheckBoxMenuItem menuItem;

    ToolItemSyncListener(ToolCheckBoxMenuItem menuItem, CharlesGUITool tool) {
        this.menuItem = menuItem;
        this.tool = tool;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {

        CharlesGUITool theTool = tool;
        ToolCheckBoxMenuItem theItem = menuItem;

        // Only resets when item and tool differ, so the ItemEvent fired by setSelected finds them
        // equal and stops there.
        if (theItem.isSelected() != theTool.isActive()) {
            theItem.setSelected(theTool.isActive());
        }
    }
}
