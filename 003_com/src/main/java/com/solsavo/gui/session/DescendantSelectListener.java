/*
 * Selects a node in the frame when it is added or changed while carrying the "Select" attribute.
 * The attribute is then removed, so each request is acted on only once. Removal events are
 * ignored.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.DescendantListener;

import java.util.Objects;

final class DescendantSelectListener implements DescendantListener {
	private AbstractSessionFrame frame;

	DescendantSelectListener(AbstractSessionFrame frame) {
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	public final void modelDescendantRemoved(ModelEvent e) {
	}

	@Override
	public final void modelDescendantAdded(ModelEvent e) {
		ModelNode2 newNode = e.getSubject();
		if (newNode != null && newNode.getAttribute("Select") != null) {
			this.frame.select(newNode);
			newNode.removeAttribute("Select");
		}
	}

	@Override
	public final void modelDescendantChanged(ModelEvent e) {
		// In the change case the node comes from the event source, not from the event subject as
		// in the add case.
		ModelNode2 node = (ModelNode2) e.getSource();
		if (node.getAttribute("Select") != null) {
			this.frame.select(node);
			node.removeAttribute("Select");
		}
	}
}
