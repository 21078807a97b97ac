/*
 * Turns selection changes on a toolbar toggle into activating or deactivating the breakpoints
 * tool.
 */
package com.solsavo.gui;

import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BreakpointsItemListener implements ItemListener {
    private IBreakpointsTool tool;
    private FrameToolBar context;

    BreakpointsItemListener(FrameToolBar toolBar, IBreakpointsTool breakpointsTool) {
        this.context = toolBar;
        this.tool = breakpointsTool;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // Any change other than SELECTED, such as DESELECTED, deactivates the tool.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            this.tool.activate(true);
        } else {
            this.tool.activate(false);
        }
    }
}
