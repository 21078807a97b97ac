/*
 * Forwards every property change event to the tool's update method without reading the event; the
 * context is only checked for null and is not kept.
 */
package com.solsavo;

import com.solsavo.tools.spi.lib.CharlesTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class ToolUpdateListener implements PropertyChangeListener {

    private CharlesTool tool;

    ToolUpdateListener(CharlesContext context, CharlesTool tool) {
        this.tool = tool;
        Objects.requireNonNull(context);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertychangeevent) {
        tool.update();
    }
}
