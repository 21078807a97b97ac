/*
 * Keeps an AWT checkbox menu item checked exactly while its tool is active, driven by the tool's
 * activate and deactivate callbacks.
 */
package com.solsavo.gui;

import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.tools.spi.lib.ToolListener;

import java.awt.CheckboxMenuItem;

final class ToolStateCheckboxListener implements ToolListener {
    private CheckboxMenuItem menuItem;

    ToolStateCheckboxListener(CheckboxMenuItem item) {
        this.menuItem = item;
    }

    @Override
    public final void toolActivated(CharlesTool charlesTool) {
        this.menuItem.setState(true);
    }

    @Override
    public final void toolDeactivated(CharlesTool charlesTool) {
        this.menuItem.setState(false);
    }
}
