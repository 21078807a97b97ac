/*
 * Changes the inherited JSON export only in that each TransactionJsonWriter has disableBodies
 * called before it is returned.
 */
package com.solsavo.export;

import com.google.gson.stream.JsonWriter;

public class JsonExporter extends ChlsJsonExporter {

	@Override
	protected final TransactionJsonWriter createEntryWriter(final JsonWriter jsonWriter) {
		final TransactionJsonWriter entryWriter = new TransactionJsonWriter(jsonWriter);
		entryWriter.disableBodies();
		return entryWriter;
	}

}
