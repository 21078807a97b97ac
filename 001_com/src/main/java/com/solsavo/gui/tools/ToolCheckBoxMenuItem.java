package com.solsavo.gui.tools;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 * This component is the root class for any subclass that is intended to represent a tool
 * in a menu that will be a check box item in the given menu. 
 * 
 */
@SuppressWarnings("serial")
public class ToolCheckBoxMenuItem extends JCheckBoxMenuItem { 

    /**
     * The basic constructor with no shortcut key.
     * 
     * @param tool  the tool this ToolCheckBoxMenuItem maps to
     */
    public ToolCheckBoxMenuItem(CharlesGUITool tool) {
        this(tool,false);
    }

    /**
     * The extended constructor that takes a default parameter that indicates if the accelerator should
     * be displayed or not.
     * 
     * @param tool             the tool this ToolCheckBoxMenuItem maps to
     * @param setAcceleraror   <code>true</code> to show the menu accelerator key.
     */
    public ToolCheckBoxMenuItem(CharlesGUITool tool, boolean setAcceleraror) {
        // The action supplies the item's text and behaviour; the selection is set separately from
        // the tool's state.
        super(tool.getAction());
        
        CharlesGUITool mappedTool = tool;
        
        // The initial state comes from the tool. The item listener puts back the tool's state
        // after a click, and the tool listener follows activations from any other source.
        setSelected(mappedTool.isActive());
        addItemListener(new ToolItemSyncListener(this,mappedTool));
        tool.addToolListener(new ToolMenuItemListener(this));
        
        // We may have to find the accelerator
        if (setAcceleraror) {
            KeyStroke key = mappedTool.getAccelerator();
            // Tools without an accelerator return null, and the item then shows no shortcut.
            if (key != null) {
                setAccelerator(key);
            }
        }
    }

}
