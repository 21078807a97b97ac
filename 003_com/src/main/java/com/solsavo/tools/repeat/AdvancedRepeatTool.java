/*
 * Wraps the frame's shared advanced-repeat action as a tool, fetching it from the frame
 * singleton's action switchboard whenever getAction is called.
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
    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().advancedRepeatAction;
    }

}
