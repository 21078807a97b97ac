/*
 * Shows a single "Debug in Error Log" checkbox inside a tool-enable control titled after the
 * settings panel, and lets callers read and set whether it is checked.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.gui.tools.ToolEnableControl;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JCheckBox;

class DebugOptionsPanel extends ToolEnableControl {
    private final JCheckBox debugCheckBox = new JCheckBox("Debug in Error Log");

    DebugOptionsPanel(MySettingsPanel settingsPanel) {
        super(settingsPanel.getTitle(), 1);
        UIUtils.applyDefaults(this.debugCheckBox);
        this.panel.add(this.debugCheckBox);
    }

    public final boolean isDebugEnabled() {
        // This reads the live checkbox, so the result includes clicks the user has not yet saved.
        return this.debugCheckBox.isSelected();
    }

    public final void setDebugEnabled(boolean debugEnabled) {
        this.debugCheckBox.setSelected(debugEnabled);
    }
}
