package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.ResourceNode;

import java.util.List;

/**
 * An ordered list of ModelNodes where ResourceNodes (folders) are placed
 * in front of other node types.
 * 
 * Nodes that are not resource nodes are appended to the end of the list.
 * A resource node is inserted after the last resource node, which is found
 * with a binary search since all resource nodes are kept at the front.
 */
final class PathsFirstList extends AbstractOrganisedModelNodeList {

	/**
	 * Callers must keep every ResourceNode at the front of the list, or the binary search below
	 * finds the wrong split.
	 */
	PathsFirstList(List<ModelNode2> data) {
		super(data);
	}

	@Override
	protected final int insertPoint(ModelNode2 node) {
		int			maxPt = super.size();
		if(!(node instanceof ResourceNode))
			return maxPt;
		
		int 		minPt = 0;
		int			splitPt = 0;
		while(minPt < maxPt) {
			splitPt = minPt + (maxPt - minPt) / 2;
			// Step past a resource node so the search ends just after the last one; for [R, R, X]
			// it returns 2.
			if(super.get(splitPt) instanceof ResourceNode) 
				minPt = ++splitPt;
			else
				maxPt = splitPt;
		}
		
		return minPt;
	}
	
	
}
