/*
 * Selects in the frame any added or changed node that carries a "Select" property, then removes
 * that property so each marking causes one selection. Removal of any descendant marks the frame
 * dirty.
 */
package com.solsavo.gui.session;

import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;

final class SelectionMarkerListener implements DescendantListener {
	private AbstractSessionFrame frame;
	
	SelectionMarkerListener(AbstractSessionFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void modelDescendantAdded(ModelEvent e) {
		ModelNode2 node;
		// Added events give the node as the event subject, while changed events give it as the
		// source.
		if ((node = e.getSubject()) != null && node.getProperty("Select") != null) {
			this.frame.select(node);
			node.removeProperty("Select");
		}
	}

	@Override
	public final void modelDescendantChanged(ModelEvent e) {
		ModelNode2 node;
		if ((node = (ModelNode2) e.getSource()).getProperty("Select") != null) {
			this.frame.select(node);
			node.removeProperty("Select");
		}
	}

	@Override
	public final void modelDescendantRemoved(ModelEvent e) {
		// a deleted node is a change to save, also in a session opened from its file
		this.frame.setDirty(true);
	}
}
