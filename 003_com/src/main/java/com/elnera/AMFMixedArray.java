package com.elnera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An associative array (AMF0 ECMA array, or AMF3 array with named entries) that keeps its keys in
 * the order they were read. Equality is identity, since AMF graphs may hold cycles.
 */
public class AMFMixedArray implements AmfCollection {
	private final List<String> keys = new ArrayList<String>();
	private final Map<String, Object> values = new HashMap<String, Object>();

	public final List<String> getKeysInOrder() {
		return keys;
	}

	public final Object get(String key) {
		return values.get(key);
	}

	public final void put(String key, Object value) {
		if (!values.containsKey(key)) {
			keys.add(key);
		}
		values.put(key, value);
	}

	@Override
	public int size() {
		return keys.size();
	}

	@Override
	public String getType() {
		return "Mixed Array";
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("{");
		for (String key : keys) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			final Object v = values.get(key);
			sb.append(key).append('=').append(v instanceof AmfCollection ? ((AMFType) v).getType() : v);
		}
		return sb.append('}').toString();
	}
}
