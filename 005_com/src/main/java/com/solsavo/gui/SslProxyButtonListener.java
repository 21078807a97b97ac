/*
 * Mirrors a boolean property on a toolbar button.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class SslProxyButtonListener implements PropertyChangeListener {
    private AbstractButton button;
    private FrameToolBar context;

    SslProxyButtonListener(FrameToolBar toolBar, AbstractButton abstractButton) {
        this.context = toolBar;
        this.button = abstractButton;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        boolean booleanValue = (Boolean) event.getNewValue();
        this.button.setSelected(booleanValue);
        // True selects the button and sets the tooltip to "Stop SSL Proxying"; false deselects it
        // and sets "Start SSL Proxying". The new value must be a non-null Boolean.
        this.button.setToolTipText((booleanValue ? "Stop" : "Start") + " SSL Proxying");
    }
}
