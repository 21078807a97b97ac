/*
 * Fixes the CsvWriter separator to a comma and re-types the chaining methods to return
 * CommaCsvWriter, so calls chain without casts.
 */
package com.xk72.stream;

import java.io.PrintWriter;

/**
 * CSV writer for comma CSV
 */
public final class CommaCsvWriter extends CsvWriter {


  public CommaCsvWriter(PrintWriter out) {
    super(out, ",");
  }

  public final CommaCsvWriter append2(Object obj) {
    return (CommaCsvWriter) super.writeValue(obj);
  }

  public final CommaCsvWriter appendNull() {
    return (CommaCsvWriter) super.writeNull();
  }

  public final CommaCsvWriter endRecord() {
    return (CommaCsvWriter) super.endRow();
  }

  /**
   * Goes through append2, which calls the superclass method, so this override does not recurse.
   */
  public final CsvWriter writeValue(Object obj) {
    return append2(obj);
  }


}
