package com.elnera;

/**
 * A string read from AMF. Strings are referable, so a later AMF3 string reference can stand for
 * one (see StringReference).
 */
public class AMFWrappedValue implements AMFReferable {
	private final String value;

	public AMFWrappedValue(String value) {
		this.value = value;
	}

	public AMFWrappedValue(AMFWrappedValue source) {
		this(source.value);
	}

	public String getValue() {
		return value;
	}

	@Override
	public String getType() {
		return "String";
	}

	@Override
	public String toString() {
		return value;
	}
}
