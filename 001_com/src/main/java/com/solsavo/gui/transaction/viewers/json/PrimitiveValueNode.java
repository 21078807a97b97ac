/*
 * Root node used when the data is neither a JSON object nor an array. It has exactly one child,
 * labelled "value", so a lone scalar appears as a single row.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;

public final class PrimitiveValueNode extends JsonTreeNode {
	private Object value;
	private JSONTreeTableModel model;

	public PrimitiveValueNode(JSONTreeTableModel model, Object value) {
		super(model, null, null, -1);
		this.model = model;
		this.value = value;
	}

	@Override
	public final String getDisplayValue() {
		return JsonUtils.toJsonString(this.value);
	}

	public final void setValue(Object value) {
		this.value = value;
	}

	@Override
	public final String getTypeName() {
		return "Primitive Value";
	}

	@Override
	public final Object getValue() {
		return this.value;
	}

	@Override
	public final JsonTreeNode createChild(int i) {
		if (i == 0) {
			// Because this node is the parent, createNode gives JSONObject.NULL a NullValueNode
			// and other scalars a JSONValueNode rather than another primitive root.
			return this.model.createNode(this, 0, "value", this.value);
		}
		throw new IllegalArgumentException();
	}

	@Override
	public final int getChildCount() {
		return 1;
	}
}
