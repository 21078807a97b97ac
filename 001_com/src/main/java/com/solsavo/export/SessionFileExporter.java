/*
 * Exporter contract for writing a connection collector's recorded exchanges either to a given file
 * or to a caller-supplied output stream.
 */
package com.solsavo.export;

import com.solsavo.model.ConnectionCollector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface SessionFileExporter extends Exporter {
    void exportToFile(ConnectionCollector connectionCollector, File file) throws IOException;

    void exportToStream(ConnectionCollector connectionCollector, OutputStream outputStream) throws IOException;
}
