/*
 * Mirrors a Boolean property onto a toolbar button: the button's selected state follows the new
 * value, and the tooltip names the opposite action.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class SslButtonListener implements PropertyChangeListener {
    private ToolbarHost host;
    private AbstractButton button;

    SslButtonListener(ToolbarHost statusHost, AbstractButton abstractButton) {
        this.host = statusHost;
        this.button = abstractButton;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        boolean booleanValue = ((Boolean) propertyChangeEvent.getNewValue()).booleanValue();
        this.button.setSelected(booleanValue);
        // true gives "Stop SSL Proxying" and false gives "Start SSL Proxying"; the new value must
        // be a non-null Boolean for the unboxing above.
        this.button.setToolTipText((booleanValue ? "Stop" : "Start") + " SSL Proxying");
    }
}
