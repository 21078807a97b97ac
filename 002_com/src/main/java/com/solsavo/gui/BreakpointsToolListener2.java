/*
 * Turns a checkable control's item events into breakpoint-tool activation, so selecting the
 * control switches the tool on.
 */
package com.solsavo.gui;

import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class BreakpointsToolListener2 implements ItemListener {
    private IBreakpointsTool tool;

    BreakpointsToolListener2(ToolbarHost tabFrame, IBreakpointsTool tool) {
        this.tool = tool;
        // The toolbar host is only null-checked and never stored, so a null host fails
        // construction while a null tool fails only at the first event.
        Objects.requireNonNull(tabFrame);
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // Any other state change deactivates the tool.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            this.tool.activate(true);
        } else {
            this.tool.activate(false);
        }

    }
}
