/*
 * Keeps a tray checkbox item checked while the tool it is registered on is active, and unchecked
 * while that tool is inactive.
 */
package com.solsavo.gui;

import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.tools.spi.lib.ToolListener;

import java.awt.CheckboxMenuItem;

final class ToolStateListener implements ToolListener {
    private CheckboxMenuItem item;

    ToolStateListener(CheckboxMenuItem item) {
        this.item = item;
    }

    @Override
    public final void toolActivated(CharlesTool tool) {
        item.setState(true);
    }

    @Override
    public final void toolDeactivated(CharlesTool tool) {
        item.setState(false);
    }
}
