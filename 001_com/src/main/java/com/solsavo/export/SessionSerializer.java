/*
 * Writes recorded exchanges as one Java-serialized Session object: the exchanges are copied into a
 * Session2, converted by ModelTreeConverter, and written with a single writeObject call.
 */
package com.solsavo.export;

import com.solsavo.model.ConnectionCollector;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session2;
import com.xk72.charles.model.ModelTreeConverter;
import com.xk72.charles.model.Session;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class SessionSerializer extends AbstractExporter {

    @Override
    public final void export(Session2 session2, OutputStream outputStream) throws IOException {
        final Session session = new ModelTreeConverter().buildSession(session2);
        // Closing the ObjectOutputStream also closes the caller's stream, so nothing more can be
        // written to it after export.
        try (ObjectOutputStream oos = new ObjectOutputStream(outputStream)) {
            oos.writeObject(session);
        }
    }

    @Override
    public final void exportToStream(ConnectionCollector connectionCollector, OutputStream outputStream) throws IOException {
        final Session2 sess = new Session2();
        for (RecordedExchange transaction : connectionCollector.getConnections()) {
            // Adds clones, so the new session does not hold the collector's own exchange objects.
            sess.addTransaction((RecordedExchange) transaction.clone());
        }
        export(sess, outputStream);
    }

    @Override
    public final String getFormatName() {
        return "chls";
    }
}
