/*
 * Builds a GuiValidationController over the selected nodes when the action fires, then calls setup
 * before run. A null node array does nothing, and the single-node constructor wraps its node in a
 * one-element array.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.ModelNode2;
import com.solsavo.validator.ValidationController;
import com.solsavo.validator.gui.GuiValidationController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RepeatAndValidateAction extends AbstractAction {
	private final ModelNode2[] nodes;

	public RepeatAndValidateAction(final ModelNode2[] nodes) {
		super("Repeat & Validate");
		this.nodes = nodes;
	}

	public RepeatAndValidateAction(final ModelNode2 node) {
		this(new ModelNode2[] { node });
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (this.nodes != null) {
			final ValidationController controller = new GuiValidationController(nodes);
			controller.setup();
			controller.run();
		}
	}
}
