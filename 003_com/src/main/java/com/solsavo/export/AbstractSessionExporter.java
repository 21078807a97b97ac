/*
 * Turns a session or a prepared collector into export output. exportToStream gathers the session's
 * transactions into a fresh TransactionCollector and hands it to writeTo, which subclasses supply.
 */
package com.solsavo.export;

import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractSessionExporter extends AbstractSessionFileExporter implements SessionExporter2 {

  @Override
  public void exportToStream(Session2 session, OutputStream os) throws IOException {
    TransactionCollector collector = new TransactionCollector();
    session.collectTransactions(collector);
    this.writeTo(collector, os);
  }

  @Override
  public final void saveToFile(TransactionCollector collector, File file) throws IOException {
    // Try-with-resources closes the buffered stream, flushing it, even when writeTo throws, and
    // opening the FileOutputStream truncates any existing file.
    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
      this.writeTo(collector, os);
    }
  }
}
