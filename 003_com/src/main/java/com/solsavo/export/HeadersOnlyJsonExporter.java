/*
 * Exports transactions as JSON like JsonExporter, but each record writer omits request and
 * response bodies.
 */
package com.solsavo.export;

import com.google.gson.stream.JsonWriter;

public class HeadersOnlyJsonExporter extends JsonExporter {
	@Override
	protected final TransactionJSONWriter createRecordWriter(final JsonWriter writer) {
		return new TransactionJSONWriter(writer).disableBodies();
	}
}
