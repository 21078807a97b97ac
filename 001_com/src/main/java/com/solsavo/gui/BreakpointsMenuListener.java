/*
 * Each change of the checkbox menu item flips the breakpoints tool's active flag, then sets the
 * item's check mark from the tool's resulting state.
 */
package com.solsavo.gui;

import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BreakpointsMenuListener implements ItemListener {
    private IBreakpointsTool tool;
    private CheckboxMenuItem item;

    BreakpointsMenuListener(IBreakpointsTool iBreakpointsTool, CheckboxMenuItem checkboxMenuItem) {
        this.tool = iBreakpointsTool;
        this.item = checkboxMenuItem;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        // Flips from the tool's own state, not the event's, so a mismatched item is corrected on
        // the next line.
        this.tool.activate(!this.tool.isActive());
        this.item.setState(this.tool.isActive());
    }
}
