/*
 * Exposes the main frame's shared advanced-repeat action as a tool named "AdvancedRepeat"; the
 * tool holds no state and only forwards to that action.
 */
package com.solsavo.tools.repeat;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class AdvancedRepeatTool extends ActionOnlyCharlesTool {
    public AdvancedRepeatTool() {
        super("AdvancedRepeat");
    }

    @Override
    protected final String getToolName() {
        return "AdvancedRepeat";
    }

    @Override
    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().advancedRepeatAction;
    }
}
