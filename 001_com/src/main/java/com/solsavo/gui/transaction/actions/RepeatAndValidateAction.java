/*
 * Repeats the selected nodes and validates the results through a ValidatorFrameOpener. With a null
 * node array it does nothing.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.ModelNode2;
import com.solsavo.validator.ValidationTask;
import com.solsavo.validator.gui.ValidatorFrameOpener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RepeatAndValidateAction extends AbstractAction {

	private final ModelNode2[] nodes;

	public RepeatAndValidateAction(ModelNode2[] nodes) {
		super("Repeat & Validate");
		this.nodes = nodes;
	}

	public RepeatAndValidateAction(ModelNode2 node) {
		this(new ModelNode2[] { node });
	}

	public void actionPerformed(ActionEvent e) {
		if (nodes != null) {
			ValidationTask validator = new ValidatorFrameOpener(nodes);
			// Turned on before validate() so that run records response bodies.
			validator.enableRecordResponseBody();
			validator.validate();
		}
	}
}
