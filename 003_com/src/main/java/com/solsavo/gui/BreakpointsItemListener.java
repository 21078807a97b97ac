/*
 * Turns a toggle control's item events into activation or deactivation of the breakpoints tool;
 * the host is required non-null but is not kept.
 */
package com.solsavo.gui;

import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class BreakpointsItemListener implements ItemListener {
    private IBreakpointsTool tool;

    BreakpointsItemListener(ToolbarHost host, IBreakpointsTool tool) {
        this.tool = tool;
        Objects.requireNonNull(host);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Any state change other than SELECTED, which in practice is DESELECTED, deactivates the
        // tool.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            tool.activate(true);
        } else {
            tool.activate(false);
        }
    }
}
