package com.elnera;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An associative array (AMF0 ECMA array, or AMF3 array with named entries), a map that keeps its
 * keys in the order they were read. Equality is identity, since AMF graphs may hold cycles.
 */
public class AMFMixedArray extends LinkedHashMap<String, Object> implements AmfCollection {
	private static final long serialVersionUID = 1L;

	public final List<String> getKeysInOrder() {
		return new ArrayList<String>(keySet());
	}

	@Override
	public String getType() {
		return "Mixed Array";
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : entrySet()) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			final Object v = e.getValue();
			sb.append(e.getKey()).append('=').append(v instanceof AmfCollection ? ((AMFType) v).getType() : v);
		}
		return sb.append('}').toString();
	}
}
