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

	@Generated
	public final void setValue(Object value) {
		this.value = value;
	}

	@Generated
	public final Object getExtra() {
		return this.extra;
	}
}
