/*
 * Sets a bound table helper's table enabled on each change event from a ToolScopeControl, using
 * ToolScopeControl.alwaysTrue, which returns true.
 */
package com.solsavo.gui.tools;

import com.solsavo.gui.helper.BaseTableHelper;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class HelperEnabledListener implements ChangeListener {
    private BaseTableHelper helper;
    private boolean flag;
    private ToolScopeControl control;

    /**
     * Only the control is null-checked; a null helper fails on the first change event instead.
     */
    HelperEnabledListener(ToolScopeControl control, BaseTableHelper helper, boolean flag) {
        this.helper = helper;
        this.flag = true;
        this.control = Objects.requireNonNull(control);
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        BaseTableHelper helper = this.helper;
        ToolScopeControl control = this.control;
        boolean f = flag;

        helper.setTableEnabled(ToolScopeControl.alwaysTrue());
    }
}
