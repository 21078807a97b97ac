/*
 * Writes every exchange of a collector to a stream as a single UTF-8 JSON array, one element per
 * exchange, in the order TransactionDateComparator gives. exportToStream owns the array framing
 * and hands each exchange to the TransactionWriter from createEntryWriter, which a subclass can
 * override to change how each element is written.
 */
package com.solsavo.export;

import com.solsavo.model.ConnectionCollector;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionDateComparator;
import com.google.gson.stream.JsonWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

public class ChlsJsonExporter extends AbstractExporter {

    @Override
    public final String getFormatName() {
        return "chlsj";
    }

    @Override
    @SneakyThrows
    public final void exportToStream(ConnectionCollector connectionCollector,
                                     OutputStream outputStream) {
        // Closing the PrintWriter when the block ends flushes the JSON and also closes the
        // caller's stream.
        try (PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"))) {
            JsonWriter jsonWriter = new JsonWriter(printWriter);
            List<RecordedExchange> exchanges = connectionCollector.getConnections();
            Collections.sort(exchanges, new TransactionDateComparator());
            jsonWriter.beginArray();

            TransactionWriter entryWriter = createEntryWriter(jsonWriter);

            for (RecordedExchange tx : exchanges) {
                entryWriter.writeTransaction(tx);
            }

            jsonWriter.endArray();
        }
    }

    protected TransactionWriter createEntryWriter(final JsonWriter jsonWriter) {
        return new TransactionWriter(jsonWriter);
    }
}
