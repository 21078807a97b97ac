/*
 * Mutable holder for an RPC message's name, type, value and extra data. Each field is null until
 * its setter is called, and toString shows only the name.
 */
package com.xk72.amf.rpc;

public final class RpcMessage {
	private String name;
	private String type;
	private Object value;
	private Object extra;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Object getValue() {
		return value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

	public final Object getExtra() {
		return extra;
	}

	public final void setExtra(Object extra) {
		this.extra = extra;
	}

	@Override
	public final String toString() {
		// Returns null when no name has been set.
		return name;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}
}
