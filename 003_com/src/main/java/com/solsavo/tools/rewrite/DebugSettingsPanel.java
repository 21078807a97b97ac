/*
 * Builds a scope-control panel that holds one checkbox labelled for error-log debugging, titled
 * from the settings panel; fireStateChanged reads whether the box is ticked and setDebugEnabled
 * sets it.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.gui.tools.ToolScopeControl;
import com.solsavo.gui.utils.UIUtils;

import java.util.Objects;

import javax.swing.JCheckBox;

class DebugSettingsPanel extends ToolScopeControl {
    private final JCheckBox debugCheckBox = new JCheckBox("Debug in Error Log");

    DebugSettingsPanel(RewriteTool.MySettingsPanel mySettingsPanel) {
        super(mySettingsPanel.getTitle(), 1);
        Objects.requireNonNull(mySettingsPanel);

        UIUtils.setupCheckBox(this.debugCheckBox);
        this.panel.add(this.debugCheckBox);
    }

    /**
     * Only returns the checkbox's current selection; no listeners are notified.
     */
    public final boolean fireStateChanged() {
        return this.debugCheckBox.isSelected();
    }

    public final void setDebugEnabled(boolean enabled) {
        this.debugCheckBox.setSelected(enabled);
    }
}
