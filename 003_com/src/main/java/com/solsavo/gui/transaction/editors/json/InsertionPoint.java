/*
 * Immutable pair of the container node that receives imported nodes and the child index where
 * insertion starts.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.viewers.json.JsonTreeNode;

import lombok.AccessLevel;
import lombok.Getter;

@Getter(AccessLevel.PUBLIC)
final class InsertionPoint {
	
	private final JsonTreeNode node;
	private final int row;
	
	InsertionPoint(JsonTreeNode node, int row) {
		this.node = node;
		this.row = row;
	}
}
