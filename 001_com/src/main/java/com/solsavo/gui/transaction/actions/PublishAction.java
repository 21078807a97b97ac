/*
 * Hands the selected nodes to a GistPublisher and starts publishing. With a null node array the
 * action does nothing.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gist.GistPublisher;
import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PublishAction extends AbstractAction {

	private final ModelNode2[] nodes;

	public PublishAction(ModelNode2[] nodes) {
		super("Publish Gist");
		this.nodes = nodes;
	}

	public PublishAction(ModelNode2 node) {
		this(new ModelNode2[] { node });
	}

	public void actionPerformed(ActionEvent e) {
		if (nodes != null) {
			new GistPublisher(nodes).publish();
		}
	}
}
