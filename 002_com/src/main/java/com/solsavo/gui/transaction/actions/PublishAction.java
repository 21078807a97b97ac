/*
 * Hands the whole node array to a new GistPublisher and publishes it when the action fires. A null
 * array does nothing.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gist.GistPublisher;
import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PublishAction extends AbstractAction {
	private final ModelNode2[] nodes;

	public PublishAction(final ModelNode2[] nodes) {
		super("Publish Gist");
		this.nodes = nodes;
	}

	public PublishAction(final ModelNode2 node) {
		this(new ModelNode2[] { node });
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (this.nodes != null) {
			new GistPublisher(nodes).publish();
		}
	}
}
