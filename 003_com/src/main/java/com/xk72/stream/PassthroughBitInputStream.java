/*
 * Supplies BitInputStream's byte source by forwarding read calls, and close, straight to the
 * wrapped stream.
 */
package com.xk72.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes all calls through to the underlying stream
 */
public final class PassthroughBitInputStream extends BitInputStream {

  public PassthroughBitInputStream(InputStream inputStream) {
    super(inputStream);
  }

  /**
   * Returns 0 to 255 or -1; BitInputStream's bit reader throws EOFException on -1.
   */
  public final int read() throws IOException {
    return in.read();
  }

  public final int read(final byte[] b, final int off, final int len) throws IOException {
    return in.read(b, off, len);
  }

  public final void close() throws IOException {
    in.close();
  }
}
