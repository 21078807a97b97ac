package com.solsavo.export;

import com.solsavo.model.Session2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a whole Session2 either to a named file or to a caller-supplied stream. Each
 * implementation reports its own format name and file extension.
 */
public interface SessionExporter {
    /**
     * Export a session to a file
     * @param session The session to export
     * @param file The file to export to
     * @throws IOException If an error occurs during export
     */
    void exportToFile(Session2 session, File file) throws IOException;
    
    /**
     * Export a session to an output stream
     * @param session The session to export
     * @param outputStream The output stream to export to
     * @throws IOException If an error occurs during export
     */
    void exportToStream(Session2 session, OutputStream outputStream) throws IOException;

    String getFormatName();
    String getFileExtension();
}
