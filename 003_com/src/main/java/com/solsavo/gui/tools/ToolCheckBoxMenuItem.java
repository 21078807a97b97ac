/*
 * Menu checkbox bound to a CharlesGUITool: it takes the tool's action, starts selected if the tool
 * is active, and is kept in step with the tool by an item listener and a tool listener.
 */
package com.solsavo.gui.tools;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class ToolCheckBoxMenuItem extends JCheckBoxMenuItem {
    public ToolCheckBoxMenuItem(CharlesGUITool tool) {
        this(tool, false);
    }

    public ToolCheckBoxMenuItem(CharlesGUITool tool, boolean useAccelerator) {
        super(tool.getAction());
        setSelected(tool.isActive());
        addItemListener(new ToolItemStateListener(this, tool));
        tool.addToolListener(new ToolActivationListener(this));

        // An accelerator is set only when asked for and the tool supplies one.
        if (useAccelerator) {
            KeyStroke accelerator = tool.getAccelerator();
            if (accelerator != null) {
                setAccelerator(accelerator);
            }
        }
    }

}
