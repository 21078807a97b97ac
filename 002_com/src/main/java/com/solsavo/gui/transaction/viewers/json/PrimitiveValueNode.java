/*
 * Root wrapper for a JSON value that is not a container; the model uses it when the root is not an
 * object or array. It reports exactly one child, created through createNode as a leaf keyed value.
 * Any index other than 0 throws IllegalArgumentException.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;

import java.util.Objects;

public final class PrimitiveValueNode extends JSONNode {
	private Object value;
	private JSONTreeTableModel model;
	
	public PrimitiveValueNode(final JSONTreeTableModel model, final Object value) {
		super(model, null, null, -1);
		Objects.requireNonNull(model);
		this.model = model;
		this.value = value;
	}
	
	@Override
	public final String getDisplayValue() {
		return JsonUtils.valueToString(value);
	}
	
	public final void setValue(final Object value) {
		this.value = value;
	}
	
	@Override
	public final String getTypeName() {
		return "Primitive Value";
	}
	
	@Override
	public final Object getValue() {
		return value;
	}
	
	@Override
	public final JSONNode getChild(final int index) {
		if (index == 0) {
			return model.createNode(this, 0, "value", value);
		}
		throw new java.lang.IllegalArgumentException();
	}
	
	@Override
	public final int getChildCount() {
		return 1;
	}
}
