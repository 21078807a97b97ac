/*
 * Stores each new split-pane divider position in the user interface configuration under the given
 * key.
 */
package com.solsavo.gui.lib;

import com.solsavo.CharlesContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SplitterPositionListener implements PropertyChangeListener {

    private String key;

    SplitterPositionListener(MemoryJSplitPane owner, String key) {
        this.key = key;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // The new value must be a Number, and it is truncated to an int before it is stored.
        CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setInt(key, ((Number) evt.getNewValue()).intValue());
    }
}
