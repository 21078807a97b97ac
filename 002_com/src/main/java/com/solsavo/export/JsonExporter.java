/*
 * Writes the collected transactions as a single UTF-8 JSON array in HierarchyComparator order,
 * with each element produced by a JsonTransactionWriter. Subclasses can change the per-transaction
 * output by overriding createRecordWriter.
 */
package com.solsavo.export;

import com.solsavo.model.HierarchyComparator;
import com.solsavo.model.TransactionCollector;
import com.google.gson.stream.JsonWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

public class JsonExporter extends AbstractSessionExporter {

    @Override
    public final String getFormatName() {
        return "chlsj";
    }

    @Override
    @SneakyThrows
    public final void write(TransactionCollector transactionCollector, OutputStream out) {
        // Closing the PrintWriter at the end of this block flushes the JSON and also closes out.
        // @SneakyThrows lets the IOException escape without a throws clause.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"))) {
            JsonWriter json = new JsonWriter(writer);
            List<com.solsavo.model.TransactionRecord> transactions;

            Collections.sort(transactions = transactionCollector.getTransactions(), new HierarchyComparator());

            json.beginArray();

            JsonTransactionWriter recordWriter = createRecordWriter(json);

            for (com.solsavo.model.TransactionRecord transaction : transactions) {
                recordWriter.writeTransaction(transaction, null, null);
            }

            json.endArray();
        }
    }

    protected JsonTransactionWriter createRecordWriter(JsonWriter json) {
        return new JsonTransactionWriter(json);
    }

}
