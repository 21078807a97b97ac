/*
 * Writes a collector's transactions as one UTF-8 JSON array, sorted by TimestampComparator. Each
 * element is written by a TransactionJSONWriter made by createRecordWriter. PrintWriter hides I/O
 * errors, so write checks checkError after closing the array and raises IOException, which
 * SneakyThrows lets escape undeclared.
 */
package com.solsavo.export;

import com.solsavo.model.TimestampComparator;
import com.solsavo.model.TransactionCollector;
import com.google.gson.stream.JsonWriter;
import lombok.SneakyThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;

public class JsonExporter extends AbstractSessionExporter {
    @Override
    public final String getFormatName() {
        return "chlsj";
    }

    @SneakyThrows
    @Override
    public final void write(TransactionCollector collector, OutputStream stream) {
        // Try-with-resources closes the PrintWriter, which also closes the caller's stream.
        try (var writer = new PrintWriter(new OutputStreamWriter(stream, "UTF-8"))) {
            var jsonWriter = new JsonWriter(writer);
            var items = collector.getItems();
            Collections.sort(items, new TimestampComparator());
            jsonWriter.beginArray();
            var recordWriter = createRecordWriter(jsonWriter);
            for (var txn : items) {
                recordWriter.writeTransaction(txn);
            }
            jsonWriter.endArray();
            if (writer.checkError()) {
                throw new IOException("Failed to write JSON export");
            }
        }
    }

    /**
     * Subclasses can override this to change how each transaction is written, while the array
     * framing and sorting stay the same.
     */
    protected TransactionJSONWriter createRecordWriter(JsonWriter writer) {
        return new TransactionJSONWriter(writer);
    }
}
