/*
 * Mirrors an SSL proxying on/off property onto a toolbar button's selection and tooltip; the host
 * is required non-null but is not kept.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.AbstractButton;

final class SslProxyingListener implements PropertyChangeListener {
    private AbstractButton button;

    SslProxyingListener(ToolbarHost host, AbstractButton button) {
        this.button = button;
        Objects.requireNonNull(host);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // Unboxing requires a non-null Boolean; true gives the tooltip "Stop SSL Proxying" and
        // false gives "Start SSL Proxying".
        boolean enable = (Boolean) evt.getNewValue();
        button.setSelected(enable);
        button.setToolTipText((enable ? "Stop" : "Start") + " SSL Proxying");
    }
}
