/*
 * Keeps a table helper's enabled state in step with a ToolModePanel. bindHelper registers one of
 * these per helper through addStateListener, so every change the panel fires reaches the helper.
 */
package com.solsavo.gui.tools;

import com.solsavo.gui.helper.BaseTableHelper;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sets the enabled state of a bound helper table whenever the mode panel changes. 
 * 
 */
final class ToolModeChangeListener implements ChangeListener {
    
    private boolean initialState;
    private BaseTableHelper helper;
    private ToolModePanel modePanel;
    
    ToolModeChangeListener(ToolModePanel parent, BaseTableHelper h, boolean newFlag) {
        modePanel = parent;
        helper = h;
        initialState = true;
    }
    
    @Override
    public final void stateChanged(ChangeEvent e) {
        BaseTableHelper th = helper;
        ToolModePanel parent = modePanel;
        boolean newFlag = initialState;
        // The value comes from the static computeTableEnabledState, which returns true whatever
        // the panel or event holds.
        th.setTableEnabled(ToolModePanel.computeTableEnabledState());
    }

}
