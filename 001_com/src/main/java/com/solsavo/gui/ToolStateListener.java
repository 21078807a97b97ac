/*
 * Ticks a checkbox menu item when a tool is activated and clears it when the tool is deactivated;
 * the tool argument is not examined.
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

    public final void toolActivated(CharlesTool tool) {
        item.setState(true);
    }

    public final void toolDeactivated(CharlesTool tool) {
        item.setState(false);
    }
}
