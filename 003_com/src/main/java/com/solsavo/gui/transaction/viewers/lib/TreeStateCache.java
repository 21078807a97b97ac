/*
 * Remembers the expanded state of a tree for each transaction so it can be restored when that
 * transaction is shown again. Entries are held in a WeakHashMap, so each one goes away once its
 * record is no longer referenced elsewhere. A null tree table is ignored by both methods, and
 * restoring a transaction that was never saved leaves the tree unchanged.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.utils.TreeExpansionUtils;
import com.solsavo.model.TransactionRecord;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds the expanded-state of a viewer (tree) for corresponding transactions
 */
public final class TreeStateCache {

	private final Map<TransactionRecord, boolean[]> expandedStates = new WeakHashMap<TransactionRecord, boolean[]>();

	public final void restoreExpansion(TransactionRecord rt, JTreeTable treeTable) {
		if (treeTable != null) {
			boolean[] oldState = expandedStates.get(rt);
			if (oldState != null) {
				TreeExpansionUtils.restoreExpansionState(oldState, treeTable.getTree());
			}
		}
	}

	public final void saveExpansion(TransactionRecord rt, JTreeTable treeTable) {
		if (treeTable != null) {
			boolean[] newState = TreeExpansionUtils.getExpansionState(treeTable.getTree());
			expandedStates.put(rt, newState);
		}
	}

}
