/*
 * When the highlighting rules change, walks the whole session tree depth-first from the root and
 * re-applies the frame's highlight manager to every node.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

final class HighlightRefresher implements HighlightListener {
	private AbstractSessionFrame frame;

	HighlightRefresher(AbstractSessionFrame frame) {
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	public final void highlightChanged() {
		highlightRecursively(this.frame.highlightManager, this.frame.session);
	}

	/**
	 * Each parent is highlighted before its children, and recursion depth equals tree depth.
	 */
	private void highlightRecursively(HighlightManager highlightManager, ModelNode2 session) {
		highlightManager.highlight(session);
		for (ModelNode2 node : session.getChildren()) {
			highlightRecursively(highlightManager, node);
		}
	}

}
