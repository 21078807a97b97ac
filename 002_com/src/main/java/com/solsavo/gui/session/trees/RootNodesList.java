package com.solsavo.gui.session.trees;

import com.solsavo.model.IndexedNode;
import com.solsavo.model.ModelNode2;

import java.util.List;

/**
 * Keeps non-indexed nodes first in arrival order, followed by indexed nodes in ascending getIndex
 * order.
 */
final class RootNodesList extends AbstractOrganisedModelNodeList {
	/**
	 * Creates an empty list
	 */
	RootNodesList() {
		super();
	}

	/**
	 * Creates a new list and inserts the contents of the supplied list in
	 * proper order
	 * 
	 * @param initialiser
	 */
	RootNodesList(List<ModelNode2> initialiser) {
		super(initialiser);
	}

	@Override
	protected final int insertPoint(ModelNode2 newChild) {
		final int size = size();
		if (newChild instanceof IndexedNode) {
			final int newIndex = ((IndexedNode) newChild).getIndex();
			// step back over trailing indexed nodes with a higher index
			int p = size;
			// Stops at the first node whose index is not greater, so equal indexes keep arrival
			// order. For example, with indexes [10, 30] a new 20 goes to position 1.
			while (p > 0 && get(p - 1) instanceof IndexedNode
					&& ((IndexedNode) get(p - 1)).getIndex() > newIndex) {
				--p;
			}
			return p;
		}
		else {
			// non-indexed nodes go before any trailing indexed nodes
			int p = size;
			while (p > 0 && get(p - 1) instanceof IndexedNode) {
				--p;
			}
			return p;
		}
	}
}
