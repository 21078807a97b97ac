/*
 * Leaf for a JSON null: a ValueNode whose type name is always Null, and a null model is rejected.
 */
package com.solsavo.gui.transaction.viewers.json;

import java.util.Objects;

public final class NullNode extends ValueNode {
	
	public NullNode(final JSONTreeTableModel model, final String key, final Object value, final JSONNode parent, final int index) {
		super(model, key, "Null", value, parent, index);
		Objects.requireNonNull(model);
	}
}
