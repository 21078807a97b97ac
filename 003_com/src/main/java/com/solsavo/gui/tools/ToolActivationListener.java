/*
 * Keeps a ToolCheckBoxMenuItem in step with its tool, selecting the item when the tool is
 * activated and clearing it when the tool is deactivated.
 */
package com.solsavo.gui.tools;

import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.tools.spi.lib.ToolListener;

import java.util.Objects;

final class ToolActivationListener implements ToolListener {
    private ToolCheckBoxMenuItem toolItem;

    ToolActivationListener(ToolCheckBoxMenuItem item) {
        this.toolItem = Objects.requireNonNull(item);
    }

    @Override
    public final void toolActivated(CharlesTool tool) {
        toolItem.setSelected(true);
    }

    @Override
    public final void toolDeactivated(CharlesTool tool) {
        toolItem.setSelected(false);
    }
}
