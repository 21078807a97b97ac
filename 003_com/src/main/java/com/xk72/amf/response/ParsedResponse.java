/*
 * Immutable pair of a name and an AMF mixed array, printed by toString as "name: array".
 */
package com.xk72.amf.response;

import com.elnera.AMFMixedArray;

public final class ParsedResponse {
	private final String name;
	private final AMFMixedArray array;

	public ParsedResponse(String name, AMFMixedArray array) {
		this.name = name;
		this.array = array;
	}

	@Override
	public final String toString() {
		StringBuilder res = new StringBuilder();
		res.append(name);
		res.append(": ");
		// A null array is printed as "null" by StringBuilder.
		res.append(array);
		return res.toString();
	}
}
