/*
 * Exposes the validator as an action-only tool whose action is the main frame's shared validator
 * action, looked up on each call rather than created here.
 */
package com.solsavo.tools.validator;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class ValidatorTool extends ActionOnlyCharlesTool {

	public ValidatorTool() {
		super("Validator");
	}

	@Override
	public Action getAction() {
		final CharlesFrame cf = CharlesFrame.getInstance();
		final Action a = cf.getActionSwitchboard().validatorAction;
		return a;
	}
}
