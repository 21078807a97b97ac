package com.xk72.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * "Transparent" input stream which records the number of bytes
 * actually read.
 */
public class CountingInputStream extends FilterInputStream {
  protected long byteCount;

  private long startTime = -1;
  private long lastReadTime = -1;

  public static CountingInputStream findCountingStream(InputStream inputStream) {
    InputStream stream = inputStream;
    // Follows unwrap() links and returns null once a stream in the chain is not Unwrappable.
    while (!(stream instanceof CountingInputStream)) {
      if (stream instanceof Unwrappable) {
        stream = ((Unwrappable) stream).unwrap();
      } else {
        return null;
      }
    }
    return (CountingInputStream) stream;
  }

  public CountingInputStream(InputStream in) {
    super(in);
  }

  /** update byte count and last time read */
  protected final void recordBytes(int i) {
    // Negative results mark the end of stream: they add no bytes but still update the read times.
    if (i > 0) {
      byteCount += i;
    }

    lastReadTime = System.currentTimeMillis();
    if (startTime < 0) {
      startTime = lastReadTime;
    }
  }

  public long skip(long n) throws IOException {
    final long skipped = in.skip(n);
    // Skipped bytes are counted, but unlike reads they leave the read times unchanged.
    byteCount += skipped;
    return skipped;
  }

  public int read() throws IOException {
    int result = in.read();
    // read() returns the byte value, so any non-negative result counts as one byte.
    recordBytes(result < 0 ? -1 : 1);
    return result;
  }

  public int read(byte b[]) throws IOException {
    final int read = in.read(b);
    recordBytes(read);
    return read;
  }

  public int read(byte b[], int off, int len) throws IOException {
    final int read = in.read(b, off, len);
    recordBytes(read);
    return read;
  }

  /** the number of bytes read since the last call to resetCount() */
  public final long getByteCount() {
    return byteCount;
  }

  /** reset this stream's byte count to 0 */
  public final void resetCount() {
    byteCount = 0;
  }

  /** the time this stream first read a byte - if unread, -1 */
  public final long getStartTime() {
    return startTime;
  }

  /** the time this stream last read a byte - if unread, -1 */
  public final long getLastReadTime() {
    return lastReadTime;
  }

  public final void resetStartTime() {
    startTime = -1;
  }

  /**
   * lastReadTime is kept.
   */
  public final void resetAll() {
    byteCount = 0;
    startTime = -1;
  }
}
