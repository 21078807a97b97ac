/*
 * Forwards every write, flush and close to two streams, first then second, so the same bytes reach
 * both. If the first stream throws, the second is not reached for that call. The tee owns both
 * streams, and closing it closes both.
 */
package com.solsavo.lib;

import java.io.IOException;
import java.io.OutputStream;

public final class TeeOutputStream extends OutputStream {
  private final OutputStream first;
  private final OutputStream second;

  public TeeOutputStream(OutputStream first, OutputStream second) {
    this.first = first;
    this.second = second;
  }

  public final void write(byte[] b) throws IOException {
    first.write(b);
    second.write(b);
  }

  public final void write(byte[] b, int off, int len) throws IOException {
    first.write(b, off, len);
    second.write(b, off, len);
  }

  public final void write(int b) throws IOException {
    first.write(b);
    second.write(b);
  }

  public final void flush() throws IOException {
    first.flush();
    second.flush();
  }

  public final void close() throws IOException {
    first.close();
    second.close();
  }
}
