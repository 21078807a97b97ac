package com.xk72.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsing and editing helpers for the JSON viewers and editors. Objects keep their key order
 * (OrderedJsonObject).
 */
public final class JsonUtils {

	private JsonUtils() {
	}

	/**
	 * Parses a JSON document: an object, an array or a single value.
	 */
	public static Object parse(String json) {
		return new OrderedJsonTokener(json).nextValue();
	}

	/**
	 * Parses what a user typed as a value: a JSON object, array or quoted string, or else a number,
	 * boolean or null; other text stays the string itself.
	 */
	public static Object parseValue(String text) {
		final String t = text.trim();
		if (t.startsWith("{") || t.startsWith("[") || t.startsWith("\"")) {
			return parse(t);
		}
		return JSONObject.stringToValue(t);
	}

	/**
	 * The value as JSON text; a string is quoted.
	 */
	public static String valueToString(Object value) {
		return JSONObject.valueToString(value);
	}

	public static String toJsonString(Object value) {
		return valueToString(value);
	}

	public static void renameKey(OrderedJsonObject object, String oldName, String newName) {
		object.renameKey(oldName, newName);
	}

	/**
	 * Inserts the value at the index, moving the later elements up by one.
	 */
	public static void insert(JSONArray array, int index, Object value) {
		for (int i = array.length() - 1; i >= index; i--) {
			array.put(i + 1, array.opt(i));
		}
		array.put(index, value);
	}

	public static void remove(JSONArray array, int index) {
		array.remove(index);
	}

	public static void swap(JSONArray array, int index1, int index2) {
		final Object o = array.opt(index1);
		array.put(index1, array.opt(index2));
		array.put(index2, o);
	}
}
