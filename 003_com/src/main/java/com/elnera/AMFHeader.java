/*
 * Holds one AMF message header as a mutable name, flag and content. The constructor sets all three
 * without checks, and each has a getter and setter, so any of them may be null or replaced later.
 */
package com.elnera;

/**
 * A header of an AMF message.
 */
public class AMFHeader {
	private String name;
	private boolean mustUnderstand;
	private Object content;

	public AMFHeader(String name, boolean mustUnderstand, Object content) {
		this.name = name;
		this.mustUnderstand = mustUnderstand;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMustUnderstand() {
		return mustUnderstand;
	}

	public void setMustUnderstand(boolean mustUnderstand) {
		this.mustUnderstand = mustUnderstand;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
