package com.solsavo.gui.transaction.viewers.lib;

import lombok.Generated;

public class PropertyNode {
	protected String name;
	private String type;
	private Object value;
	private Object extra;

	public PropertyNode(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public PropertyNode(String name, Object value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.extra = null;
	}

	@Override
	public String toString() {
		return name;
	}

	@Generated
	public final String getName() {
		return this.name;
	}

	@Generated
	public final String getType() {
		return this.type;
	}

	@Generated
	public final Object getValue() {
		return this.value;
	}

	/**
	 * Sets the value shown for this node; accessors override setValue to write through to their
	 * source and then store what it holds here.
	 */
	protected final void setNodeValue(Object value) {
		this.value = value;
	}

	public void setValue(Object value) {
		setNodeValue(value);
	}

	@Generated
	public final Object getExtra() {
		return this.extra;
	}
}
