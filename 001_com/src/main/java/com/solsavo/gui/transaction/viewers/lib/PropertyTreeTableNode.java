/*
 * Tree-table node backed by a BeanPropertyAccessor: it starts with the accessor's name and value,
 * and writeValue writes through the accessor before updating the node.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;

public class PropertyTreeTableNode extends DefaultTreeTableNode {
	private final BeanPropertyAccessor propertyHelper;

	public PropertyTreeTableNode(BeanPropertyAccessor propertyHelper) {
		super(propertyHelper.getName(), propertyHelper.getValue());
		this.propertyHelper = propertyHelper;
	}

	public PropertyTreeTableNode(String name, Object value, String type) {
		this(new BeanPropertyAccessor(name, value, type));
	}

	public void writeValue(Object value) {
		propertyHelper.setValue(value);
		PropertyTreeTableNode node = this;
		// Reads the value back from the accessor instead of storing the argument, so the node
		// shows whatever the accessor kept.
		setValue(propertyHelper.getValue());
	}
}
