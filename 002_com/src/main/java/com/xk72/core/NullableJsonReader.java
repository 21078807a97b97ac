/*
 * Adds reads to Gson's JsonReader that accept a JSON null where a value is expected, consuming it.
 */
package com.xk72.core;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

public final class NullableJsonReader extends JsonReader {
	public NullableJsonReader(Reader in) {
		super(in);
	}

	public final String nextNullableString() throws IOException {
		if (peek() == JsonToken.NULL) {
			nextNull();
			return null;
		}
		return super.nextString();
	}

	public final int nextNullableInt() throws IOException {
		if (peek() == JsonToken.NULL) {
			nextNull();
			// A null int comes back as -1, so a real -1 can't be told apart from null.
			return -1;
		}
		return nextInt();
	}

	public final Long nextNullableLong() throws IOException {
		if (peek() == JsonToken.NULL) {
			nextNull();
			return null;
		}
		return nextLong();
	}
}
