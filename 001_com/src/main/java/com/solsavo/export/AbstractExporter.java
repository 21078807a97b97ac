/*
 * Builds session export on top of one stream-writing step that subclasses supply. A session is
 * first walked by a ConnectionCollector, and both the session path and the file path end in
 * exportToStream.
 */
package com.solsavo.export;

import com.solsavo.model.ConnectionCollector;
import com.solsavo.model.Session2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractExporter extends AbstractSessionExporter implements SessionFileExporter {

	public AbstractExporter() {
	}

	@Override
	public void export(final Session2 session, final OutputStream out) throws IOException {
		final ConnectionCollector connectionCollector = new ConnectionCollector();
		// The collector has to visit the whole session before anything is written. The caller's
		// stream is not closed here.
		session.accept(connectionCollector);

		exportToStream(connectionCollector, out);
	}

	@Override
	public final void exportToFile(final ConnectionCollector connectionCollector, final File destination)
			throws IOException {
		// Try-with-resources closes the buffered stream, flushing it to the file, even when
		// exportToStream throws.
		try (final OutputStream out = new BufferedOutputStream(new FileOutputStream(destination))) {
			exportToStream(connectionCollector, out);
		}
	}
}
