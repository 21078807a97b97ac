/*
 * Decompresses gzip data but treats a truncated stream as a normal end: an EOFException from the
 * superclass read becomes -1.
 */
package com.xk72.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class EofTolerantGzipInputStream extends GZIPInputStream {
  public EofTolerantGzipInputStream(InputStream inputStream) throws IOException {
    super(inputStream);
  }

  public int read(byte[] buf, int off, int len) throws IOException {
    try {
      return super.read(buf, off, len);
    } catch (EOFException e) {
      return -1;
    }

  }
}
