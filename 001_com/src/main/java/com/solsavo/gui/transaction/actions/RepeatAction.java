/*
 * Replays the selected nodes by creating a RepeatSession for them and executing it. With a null
 * node array the action does nothing.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.ModelNode2;
import com.solsavo.repeat.RepeatSession;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RepeatAction extends AbstractAction {

	private final ModelNode2[] nodes;

	public RepeatAction(ModelNode2[] nodes) {
		super("Repeat");
		this.nodes = nodes;
	}

	public RepeatAction(ModelNode2 node) {
		this(new ModelNode2[] { node });
	}

	public void actionPerformed(ActionEvent e) {
		if (nodes != null) {
			new RepeatSession(nodes).execute();
		}
	}

}
