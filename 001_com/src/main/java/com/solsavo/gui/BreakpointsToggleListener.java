/*
 * Turns the breakpoints tool on or off to match a toggle's item events, following the state the
 * event reports rather than flipping the tool.
 */
package com.solsavo.gui;

import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BreakpointsToggleListener implements ItemListener {
    private IBreakpointsTool tool;
    private ToolbarHost host;

    BreakpointsToggleListener(ToolbarHost statusHost, IBreakpointsTool iBreakpointsTool) {
        this.host = statusHost;
        this.tool = iBreakpointsTool;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        // 1 is ItemEvent.SELECTED; any other change, such as DESELECTED, deactivates the tool.
        if (itemEvent.getStateChange() == 1) {
            this.tool.activate(true);
        } else {
            this.tool.activate(false);
        }
    }
}
