/*
 * Exposes the validator as a tool named "Validator" whose action is the frame's shared validate
 * action, looked up on each getAction call.
 */
package com.solsavo.tools.validator;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

/**
 * Markup/CSS/Feed Validator tool.
 *
 */
public class ValidatorTool extends ActionOnlyCharlesTool {

    public ValidatorTool() {
        super("Validator");
    }

    @Override
    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().validateAction;
    }
    
}
