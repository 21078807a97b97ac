package com.solsavo.gui;

import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.tools.spi.lib.ToolListener;

import java.util.Objects;

import javax.swing.AbstractButton;

final class BreakpointsButtonListener implements ToolListener {

    private AbstractButton button;

    BreakpointsButtonListener(ToolbarHost tabFrame, AbstractButton button) {
        super();

        this.button = button;
        // The host is checked for null but never kept; only the button is used by the callbacks.
        Objects.requireNonNull(tabFrame);
    }

    @Override
    public final void toolActivated(CharlesTool tool) {
        button.setSelected(true);
        button.setToolTipText("Disable Breakpoints");
    }

    @Override
    public final void toolDeactivated(CharlesTool tool) {
        button.setSelected(false);
        button.setToolTipText("Enable Breakpoints");
    }

}
