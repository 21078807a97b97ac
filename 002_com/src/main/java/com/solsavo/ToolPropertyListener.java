/*
 * Refreshes one tool on every property change event, whatever the event's values. initTool
 * registers it under the tool's name. The context argument is only null-checked, not kept.
 */
package com.solsavo;

import com.solsavo.tools.spi.lib.CharlesTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class ToolPropertyListener implements PropertyChangeListener {

    private CharlesTool tool;

    ToolPropertyListener(CharlesContext contextIn, CharlesTool toolIn) {
        tool = toolIn;
        Objects.requireNonNull(contextIn);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        tool.update();
    }
}
