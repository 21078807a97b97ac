package com.solsavo.gui;

import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BreakpointsToggleListener implements ItemListener {

    private IBreakpointsTool tool;
    private CheckboxMenuItem item;

    BreakpointsToggleListener(IBreakpointsTool tool, CheckboxMenuItem item) {
        super();

        this.tool = tool;
        this.item = item;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // The event's own selected state is ignored, and the state is read back from the tool, so
        // the item ends up matching the tool.
        tool.activate(!tool.isActive());
        item.setState(tool.isActive());
    }

}
