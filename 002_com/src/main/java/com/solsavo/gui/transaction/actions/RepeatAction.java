package com.solsavo.gui.transaction.actions;

import com.solsavo.model.ModelNode2;
import com.solsavo.sazd.ReplayRunner;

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
		// A null array does nothing. Otherwise the replay runs through ReplayRunner.execute.
		if (this.nodes != null) {
			new ReplayRunner(nodes).execute();
		}
	}
}
