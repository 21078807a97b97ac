/*
 * Sets a single component's enabled flag each time a change event arrives. It uses the shared
 * enabled rule in ToolModePanel rather than anything in the event or its own fields.
 */
package com.solsavo.gui.tools;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ComponentEnableListener implements ChangeListener {
    
    private boolean initialState;
    private Component component;
    private ToolModePanel modePanel;
    
    ComponentEnableListener(ToolModePanel parent, Component c, boolean initialState) {
        modePanel = parent;
        component = c;
        this.initialState = false;
    }
    
    @Override
    public final void stateChanged(ChangeEvent e) {
        Component th = component;
        ToolModePanel parent = modePanel;
        boolean newFlag = initialState;
        // computeTableEnabledState takes no arguments and returns true, so every event enables the
        // component.
        th.setEnabled(ToolModePanel.computeTableEnabledState());
    }

}
