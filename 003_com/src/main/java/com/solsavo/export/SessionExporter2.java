/*
 * Adds to SessionExporter two collector-based entry points: writing transactions to a caller's
 * stream and saving them to a file.
 */
package com.solsavo.export;

import com.solsavo.model.TransactionCollector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface SessionExporter2 extends SessionExporter {
  void writeTo(TransactionCollector collector, OutputStream os) throws IOException;

  void saveToFile(TransactionCollector collector, File target) throws IOException;
}
