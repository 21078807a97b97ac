/*
 * Both export paths end in the subclass's write step. The stream path first gathers the session's
 * transactions into a fresh TransactionCollector and leaves the stream open. The file path wraps
 * the file in a buffered stream that try-with-resources closes after writing.
 */
package com.solsavo.export;

import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractSessionExporter extends ExporterBase implements Exporter {
	@Override
	public void export(final Session2 session, final OutputStream outputStream) throws IOException
	{
		final TransactionCollector transactions = new TransactionCollector();
		session.collect(transactions);
		write(transactions, outputStream);
	}

	@Override
	public final void export(final TransactionCollector transactions, final File file) throws IOException
	{
		try (final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
			write(transactions, outputStream);
		}
	}
}
