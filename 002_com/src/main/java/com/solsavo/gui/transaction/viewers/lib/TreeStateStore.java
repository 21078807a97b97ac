/*
 * Saves a JTreeTable's expanded flags for each transaction and puts them back later; the weak map
 * lets an entry go once its transaction is no longer referenced elsewhere.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.utils.TreeExpander;
import com.solsavo.model.TransactionRecord;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers the expanded/collapsed state of a {@code JTreeTable} for each transaction.
 */
public final class TreeStateStore {
	
	private final Map<TransactionRecord, boolean[]> expansionStates = new WeakHashMap<>();
	
	public final void restoreExpansion(TransactionRecord x, JTreeTable table) {
		boolean[] state;
		if (table == null)
			return;
		// With no saved state, or with a null table, the tree is left as it is.
		if ((state = expansionStates.get(x)) != null)
			TreeExpander.setExpandedState(state, table.getTree());
	}
	
	public final void saveExpansion(TransactionRecord x, JTreeTable table) {
		boolean[] state;
		if (table == null)
			return;
		state = TreeExpander.getExpandedState(table.getTree());
		expansionStates.put(x, state);
	}

}
