package com.solsavo.gui.session.trees;

import com.solsavo.model.BaseEntry;
import com.solsavo.model.ModelNode2;

import java.util.List;

/**
 * An ordered list of ModelNodes where BaseEntry nodes are kept in order
 * at the end of the list, while any other nodes are placed ahead of them
 * in the order they were added.
 */
final class RootNodesList extends AbstractOrganisedModelNodeList {
	

	RootNodesList() {
		super();
	}
	
	RootNodesList(List<ModelNode2> data) {
		super(data);
	}

	/** 
	 * Find the insertion point for a node.
	 * A BaseEntry goes in before the trailing BaseEntry nodes whose order
	 * is greater than its own.  Any other node goes in before all of the
	 * BaseEntry nodes at the end of the list.
	 */
	@Override
	protected final int insertPoint(ModelNode2 node) {
		int		maxPt = super.size();
		if(node instanceof BaseEntry) {
			int		myOrder = ((BaseEntry) node).getOrder();
			// Scans back only over trailing BaseEntry nodes with a greater order, so equal orders
			// keep their insertion order; for orders 1, 3, 5, a new 3 goes at index 2.
			while(maxPt > 0 && super.get(maxPt-1) instanceof BaseEntry
				&& ((BaseEntry) super.get(maxPt-1)).getOrder() > myOrder)
				maxPt--;
		} else {
			// step back over the BaseEntry nodes at the end of the list
			while(maxPt > 0 && super.get(maxPt-1) instanceof BaseEntry)
				maxPt--;
		}
		
		return maxPt;
	}
	
}
