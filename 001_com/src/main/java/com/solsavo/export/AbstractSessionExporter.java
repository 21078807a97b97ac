/*
 * Builds file export on top of stream export. Any subclass supplies only write, and every
 * file-based entry point opens a buffered file stream and closes it when done.
 */
package com.solsavo.export;

import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Collects a session's transactions once and hands them to write, for both streams and files.
 */
public abstract class AbstractSessionExporter implements Exporter {

    /**
     * This method is not final, so a subclass may override how a session becomes bytes.
     * export(Session2, File) delegates here, so such an override also changes file export.
     */
    @Override
    public void export(final Session2 session, final OutputStream out) throws IOException {
        final TransactionCollector transactions = new TransactionCollector();
        session.accept(transactions);
        write(transactions, out);
    }

    @Override
    public final void export(final TransactionCollector transactions, final File file) throws IOException {
        // This overload takes already collected transactions and goes straight to write, with no
        // visitor pass over a session.
        try (final OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            write(transactions, out);
        }
    }

    public abstract void write(TransactionCollector transactions, OutputStream out) throws IOException;

    @Override
    public final void export(final Session2 session, final File file) throws IOException {
        try (final OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            export(session, out);
        }
    }

    @Override
    public final String getDescription() {
        // The quoted text is literal, so the result is "charles", then twelve date-time digits,
        // then a dot and the format name.
        return new SimpleDateFormat("'charles'yyyyMMddHHmm'." + getFormatName() + "'").format(new Date());
    }
}
