/*
 * Menu action that reruns validation on the current selection of the session frame's active
 * navigator, handing the work to RepeatAndValidateAction.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.transaction.actions.RepeatAndValidateAction;
import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RepeatAndValidateSessionAction extends AbstractAction {
	final ValidatorSessionFrame sessionFrame;
	RepeatAndValidateSessionAction(ValidatorSessionFrame parent, String name) {
		super(name);
		this.sessionFrame = parent;
	}
	public void actionPerformed(ActionEvent e) {
		// The selection is read each time the action fires, not at construction, so it follows
		// later selection changes.
		ModelNode2[] selected = sessionFrame.activeNavigator().getSelectedItems();
		new RepeatAndValidateAction(selected).actionPerformed(e);
	}
}
