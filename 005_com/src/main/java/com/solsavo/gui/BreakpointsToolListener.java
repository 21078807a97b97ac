/*
 * Keeps a toolbar button in step with the breakpoints tool. When the tool is activated or
 * deactivated, the button's selected state follows, and its tooltip names the action a further
 * click would take.
 */
package com.solsavo.gui;

import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.tools.spi.lib.ToolListener;

import javax.swing.AbstractButton;

final class BreakpointsToolListener implements ToolListener {
    private AbstractButton button;
    private FrameToolBar context;

    BreakpointsToolListener(FrameToolBar toolBar, AbstractButton abstractButton) {
        this.context = toolBar;
        this.button = abstractButton;
    }

    @Override
    public final void toolActivated(CharlesTool charlesTool) {
        // The tooltip offers the opposite of the current state, so an active tool shows "Disable".
        this.button.setSelected(true);
        this.button.setToolTipText("Disable Breakpoints");
    }

    @Override
    public final void toolDeactivated(CharlesTool charlesTool) {
        this.button.setSelected(false);
        this.button.setToolTipText("Enable Breakpoints");
    }
}
