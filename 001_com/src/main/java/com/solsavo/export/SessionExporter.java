/*
 * Declares the export contract: write a sNKj session to either a File or an OutputStream, each
 * possibly throwing IOException.
 */
package com.solsavo.export;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface SessionExporter extends DqeP {

    void export(com.solsavo.model.sNKj session, File file) throws IOException;

    void export(com.solsavo.model.sNKj session, OutputStream out) throws IOException;
}
