package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

/**
 * Passes a change to a model node on to the tree builder.
 * 
 * The reason for having this implemented as a task is so it runs on
 * the Swing event thread.
 * 
 *
 */
final class DescendantChangedTask implements Runnable {

	private ModelNode2 node;
	private SessionTreeModel2 owner;
	
	DescendantChangedTask(SessionTreeModel2 owner, ModelNode2 node) {
		super();
		this.node = node;
		// A null owner fails here on the caller's thread rather than later on the event thread.
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public final void run() {
		// Runs through invokeLater, so the builder is only changed on the Swing event thread.
		this.owner.builder.updateNode(node);
	}

}
