/*
 * Exports a session in Java serialized form: the Session2 is mapped to the Session model by
 * ModelMapper and written as one object, and writeTo first builds a fresh Session2 from a
 * collector's items.
 */
package com.solsavo.export;

import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.RecordedTransaction;
import com.xk72.charles.model.ModelMapper;
import com.xk72.charles.model.Session;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class SerializedSessionExporter extends AbstractSessionExporter
{
    @Override
    public final void exportToStream(final Session2 session2, final OutputStream stream) throws IOException
    {
        final Session session = new ModelMapper().convertSession(session2);
        // Closing the ObjectOutputStream also closes the caller's stream.
        try (final ObjectOutputStream objectOutputStream = new ObjectOutputStream(stream)) {
            objectOutputStream.writeObject(session);
        }
    }

    @Override
    public final void writeTo(final TransactionCollector transactions, final OutputStream out) throws IOException
    {
        final Session2 session = new Session2();
        for (final RecordedTransaction srcT : transactions.getItems()) {
            // Each item's clone(), not the item itself, goes into the new session.
            final RecordedTransaction destT = (RecordedTransaction) srcT.clone();
            session.addTransaction(destT);
        }

        exportToStream(session, out);
    }

    @Override
    public final String getFormatName()
    {
        return "chls";
    }
}
