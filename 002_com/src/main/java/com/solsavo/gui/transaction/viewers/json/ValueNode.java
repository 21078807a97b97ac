/*
 * Leaf that holds one scalar JSON value with a type name supplied by the caller; it has no
 * children, and getChild always throws.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;

import java.util.Objects;

public class ValueNode extends JSONNode {
	private final String typeName;
	private final Object value;
	
	public ValueNode(final JSONTreeTableModel model, final String key, final String typeName, final Object value, final JSONNode parent, final int index) {
		super(model, key, parent, index);
		Objects.requireNonNull(model);
		this.typeName = typeName;
		this.value = value;
	}
	
	@Override
	public final String getTypeName() {
		return typeName;
	}
	
	@Override
	public final String getDisplayValue() {
		// Unlike getValue, every value, strings included, is formatted through JsonUtils here.
		return JsonUtils.valueToString(value);
	}
	
	@Override
	public final Object getValue() {
		// non-string values are returned as their formatted text
		if (value instanceof String) {
			return value;
		} else {
			return JsonUtils.valueToString(value);
		}
	}
	
	@Override
	public final JSONNode getChild(final int index) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final int getChildCount() {
		return 0;
	}
}
