/*
 * Tree table node named and valued from a BeanPropertyHolder; writeValue writes through the holder
 * and then reloads the node's value from it.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;

public class PropertyTreeTableNode extends DefaultTreeTableNode {
	private final BeanPropertyHolder propertyData;

	public PropertyTreeTableNode(BeanPropertyHolder propertyData) {
		super(propertyData.getName(), propertyData.getValue());
		this.propertyData = propertyData;
	}

	public PropertyTreeTableNode(String name, Object object, String propertyName) {
		this(new BeanPropertyHolder(name, object, propertyName));
	}

	public void writeValue(Object value) {
		this.propertyData.writeValue(value);
		setValue(this.propertyData.getValue());
	}
}
