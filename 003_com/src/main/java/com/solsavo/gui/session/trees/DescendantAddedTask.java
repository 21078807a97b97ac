package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

/** Adds a child node to the tree builder on the Swing event thread. */
final class DescendantAddedTask implements Runnable {

	private ModelNode2 			node;
	private ModelNode2			child;
	private SessionTreeModel2		owner;

	DescendantAddedTask(SessionTreeModel2 owner, ModelNode2 node, ModelNode2 child) {
		super();
		this.node = node;
		this.child = child;
		// A null owner fails here on the posting thread, not later on the event thread.
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public final void run() {
		// Swing thread.
		this.owner.builder.addChild(node, child);
	}

}
