/*
 * Holds a String name and a Serializable value, set only by the two-argument constructor; the
 * no-argument form leaves both null.
 */
package com.solsavo.model;

import java.io.Serializable;

import lombok.Getter;

public final class NameValuePair {

    @Getter
	private String name;
	@Getter
	private Serializable value;

	public NameValuePair() {
	}
	
	public NameValuePair(String name, Serializable value) {
		this.name = name;
		this.value = value;
	}
}
