/*
 * Builds a titled, vertically stacked tool panel that holds one styled checkbox, and exposes the
 * checkbox's selected state as a debug flag that callers read and set.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.gui.tools.ToolModePanel;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

class DebugLogOptionPanel extends ToolModePanel {

    private final JCheckBox debugCheckBox = new JCheckBox("Debug in Error Log");

    private RewriteTool.MySettingsPanel settingsPanel;

    DebugLogOptionPanel(RewriteTool.MySettingsPanel mySettingsPanel) {
        super(mySettingsPanel.getTitle(), BoxLayout.Y_AXIS);
        this.settingsPanel = mySettingsPanel;

        UIUtils.styleCheckBox(debugCheckBox);

        // panel is inherited from ToolModePanel, and the checkbox only shows once it is added
        // there.
        panel.add(debugCheckBox);
    }

    public final boolean isDebugEnabled() {
        return debugCheckBox.isSelected();
    }

    public final void setDebugEnabled(boolean debug) {
        debugCheckBox.setSelected(debug);
    }


}
