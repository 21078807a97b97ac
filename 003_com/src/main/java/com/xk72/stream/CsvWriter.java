/*
 * Writes separated values to a PrintWriter one row at a time: writeValue puts the separator before
 * every value except a row's first, and endRow ends the line and clears that state.
 */
package com.xk72.stream;

import java.io.PrintWriter;

/**
 * CSV writer
 */
public class CsvWriter {
  private String quoteChar = "\"";
  private String doubledQuote = "\"\"";
  private String separator;
  private String lineSeparator = "\r\n";

  private final PrintWriter out;
  /**
   * True once the current row holds a value; endRow resets it.
   */
  private boolean hasWritten;

  public CsvWriter(PrintWriter out, String separator) {
    this.out = out;
    this.separator = separator;
    this.hasWritten = false;
  }

  public CsvWriter writeValue(Object obj) {
    if (hasWritten) {
      out.print(separator);
    } else {
      hasWritten = true;
    }

    // A null value prints nothing, leaving an empty field.
    if (obj != null) {

      String value = obj.toString();

      value = value.replace("\r\n", lineSeparator).replace("\n", lineSeparator).replace("\r", lineSeparator);

      // quote if necessary
      if (value.indexOf(quoteChar) != -1 || value.indexOf(separator) != -1
        || value.indexOf('\r') != -1 || value.indexOf('\n') != -1) {
        // Wraps the value in quotes and doubles any quote inside, so a"b becomes "a""b".
        value = quoteChar + value.replace(quoteChar, doubledQuote) + quoteChar;
      }
      out.print(value);
    }
    return this;
  }

  public CsvWriter writeNull() {
    return writeValue(null);
  }

  public CsvWriter endRow() {
    out.print(lineSeparator);
    hasWritten = false;
    return this;
  }

  public final void close() {
    out.close();
  }
}
