/*
 * Enables a bound component on every change event from a ToolScopeControl by passing it the result
 * of ToolScopeControl.alwaysTrue, which returns true, so after any change the component ends up
 * enabled.
 */
package com.solsavo.gui.tools;

import java.awt.Component;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ComponentEnableListener implements ChangeListener {
    private Component component;

    private boolean flag;

    private ToolScopeControl control;

    /**
     * The control must not be null; the component is stored as given.
     */
    ComponentEnableListener(ToolScopeControl control, Component c, boolean flag) {
        this.component = c;
        this.flag = false;
        this.control = Objects.requireNonNull(control);
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        Component c = component;
        ToolScopeControl control = this.control;
        boolean flag = this.flag;

        c.setEnabled(ToolScopeControl.alwaysTrue());
    }
}
