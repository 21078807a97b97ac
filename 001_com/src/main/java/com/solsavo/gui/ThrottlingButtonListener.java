/*
 * Keeps a throttling button in step with the flag. The button is selected when the new value is
 * true, and its tooltip names the opposite action, so true gives "Stop Throttling".
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class ThrottlingButtonListener implements PropertyChangeListener {
    private AbstractButton button;
    private ToolbarHost     host;

    ThrottlingButtonListener(ToolbarHost host, AbstractButton button) {
        this.host = host;
        this.button = button;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        boolean enabled = (Boolean) e.getNewValue();
        button.setSelected(enabled);
        button.setToolTipText((enabled ? "Stop" : "Start") + " Throttling");
    }
}
