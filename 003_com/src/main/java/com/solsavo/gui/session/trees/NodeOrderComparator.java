package com.solsavo.gui.session.trees;

import com.solsavo.model.BaseEntry;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.ResourceNode;

import java.util.Comparator;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Comparator which puts entries with a definite order, sorted by that order,
 * after all other nodes, and resource nodes before recorded transactions.
 * Any other pair is left to the delegate.
 * 
 *
 */
@RequiredArgsConstructor
public final class NodeOrderComparator implements Comparator<ModelNode2> {
	/** Comparator used for nodes not ordered here */
	@Getter
	private final Comparator<ModelNode2>		delegate;
	
	@Override
	public final int compare(ModelNode2 n1, ModelNode2 n2) {
		// Equal references compare equal without consulting the delegate.
		if(n1 == n2)
			return 0;
		
		if(n1 instanceof BaseEntry) {
			if(n2 instanceof BaseEntry)
				return ((BaseEntry) n1).getOrder() - ((BaseEntry) n2).getOrder();
			// A BaseEntry always sorts after any node that is not a BaseEntry.
			return 1;
		}
		
		if(n2 instanceof BaseEntry)
			return -1;
		
		// Resource nodes come before recorded transactions, whatever the delegate would say.
		if(n1 instanceof ResourceNode
			&& n2 instanceof RecordedTransaction)
			return -1;
		
		if(n1 instanceof RecordedTransaction
			&& n2 instanceof ResourceNode)
			return 1;
		
		return delegate.compare(n1, n2);
	}
}
