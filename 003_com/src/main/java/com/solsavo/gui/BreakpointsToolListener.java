/*
 * Keeps a toolbar button in step with the breakpoints tool, selecting it and switching its tooltip
 * whenever the tool reports activation or deactivation.
 */
package com.solsavo.gui;

import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.tools.spi.lib.ToolListener;

import java.util.Objects;

import javax.swing.AbstractButton;

final class BreakpointsToolListener implements ToolListener {
    private AbstractButton button;

    BreakpointsToolListener(ToolbarHost host, AbstractButton button) {
        this.button = button;
        Objects.requireNonNull(host);
    }

    @Override
    public final void toolActivated(CharlesTool tool) {
        button.setSelected(true);
        // The tooltip names the action the next click will perform, so it is the opposite of the
        // current state.
        button.setToolTipText("Disable Breakpoints");
    }

    @Override
    public final void toolDeactivated(CharlesTool tool) {
        button.setSelected(false);
        button.setToolTipText("Enable Breakpoints");
    }
}
