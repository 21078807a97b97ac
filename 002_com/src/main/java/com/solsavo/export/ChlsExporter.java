/*
 * Serializes a session with Java object serialization after ModelMapper converts it into the
 * com.xk72.charles model. write builds a fresh Session2 from clones of every collected transaction
 * and passes it to export, so the collector's own records are not handed to the mapper.
 */
package com.solsavo.export;

import com.solsavo.model.TransactionCollector;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.ModelMapper;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class ChlsExporter extends AbstractSessionExporter {

    @Override
    public final void export(com.solsavo.model.Session2 session, OutputStream out) throws IOException {
        Session chlsSession = new ModelMapper().convertSession(session);

        // Closing the ObjectOutputStream at the end of this block also closes out.
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(chlsSession);
        }
    }

    @Override
    public final void write(TransactionCollector transactionCollector, OutputStream out) throws IOException {
        com.solsavo.model.Session2 exportSession = new com.solsavo.model.Session2();

        for (com.solsavo.model.TransactionRecord transaction : transactionCollector.getTransactions()) {
            exportSession.addTransaction((com.solsavo.model.TransactionRecord)transaction.clone());
        }

        export(exportSession, out);
    }

    @Override
    public final String getFormatName() {
        return "chls";
    }

}
