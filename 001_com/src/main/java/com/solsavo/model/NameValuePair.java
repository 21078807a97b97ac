/*
 * Holds a name with a Serializable value; Lombok generates the getters, and the no-argument
 * constructor leaves both null.
 */
package com.solsavo.model;

import java.io.Serializable;

import lombok.Getter;

@Getter
public final class NameValuePair {

	private String name;

	private Serializable value;

	public NameValuePair() {
	}

	public NameValuePair(String name, Serializable value) {
		this.name = name;
		this.value = value;
	}

}
