package com.elnera;

import java.util.ArrayList;

/**
 * A dense array. Equality is identity, since AMF graphs may hold cycles.
 */
public class AMFArray extends ArrayList<Object> implements AmfCollection {
	private static final long serialVersionUID = 1L;

	@Override
	public String getType() {
		return "Array";
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
