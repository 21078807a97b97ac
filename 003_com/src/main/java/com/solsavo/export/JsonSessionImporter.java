/*
 * Reads a UTF-8 JSON file whose top level is an array of transactions and appends one
 * TransactionRecord per element to the given session, or to a new one when none is given.
 */
package com.solsavo.export;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Session2;
import com.xk72.io.NullableJsonReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;

public final class JsonSessionImporter extends AbstractSessionImporter
{
    @Override
    @SneakyThrows
    public final @NonNull Session2 importSession(final File file, final Session2 session)
    {
        final Session2 loadedSession = session != null ? session : new Session2();

        try (final NullableJsonReader reader = new NullableJsonReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), "UTF-8"))) {
            reader.beginArray();

            // The TransactionJSONReader works on the same reader, so each hasNext check sees the
            // position left by the previous readTransaction call.
            final TransactionJSONReader transactionReader = new TransactionJSONReader(reader);
            while (reader.hasNext()) {
                final TransactionRecord loadedTransaction = new TransactionRecord();
                transactionReader.readTransaction(loadedTransaction);
                loadedSession.addTransaction(loadedTransaction);
            }

            reader.endArray();
        }

        return loadedSession;
    }
}
