package com.elnera;

import java.util.ArrayList;

/**
 * A sequence of AMF3 values that is not wrapped in an AMF message (see AMFParser.parseAlternate).
 */
public final class AmfStream extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
