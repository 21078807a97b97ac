package com.solsavo.gui.transaction.actions;

import com.solsavo.model.ModelNode2;
import com.solsavo.repeat.RepeatSession;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Replays the requests of the given nodes.
 */
public class RepeatAction extends AbstractAction {
	private final ModelNode2[] nodes;

	public RepeatAction(final ModelNode2[] nodes) {
		super("Repeat");
		this.nodes = nodes;
	}

	public RepeatAction(final ModelNode2 node) {
		this(new ModelNode2[] { node });
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// A null array does nothing. Otherwise the requests are sent again as one batch.
		if (this.nodes != null) {
			new RepeatSession(nodes).execute();
		}
	}
}
