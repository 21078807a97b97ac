/*
 * Destination for chunks of bytes. Each write takes a buffer and a byte count, and close ends the
 * sink.
 */
package com.solsavo.tools;

import java.io.IOException;

abstract class ByteSink {
  public abstract void write(byte[] buffer, int length) throws IOException;

  public abstract void close() throws IOException;
}
