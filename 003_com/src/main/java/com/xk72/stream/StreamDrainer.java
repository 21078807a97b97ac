/*
 * Reads a stream to its end on a background task, discarding every byte, then closes it; any
 * IOException from reading or closing is ignored.
 */
package com.xk72.stream;

import java.io.IOException;
import java.io.InputStream;

import com.xk72.common.util.BackgroundExecutor;

/**
 * Drains an input stream
 */
public final class StreamDrainer implements Runnable {
  private final InputStream inputStream;

  /**
   * Returns at once; BackgroundExecutor runs the draining.
   */
  public static void drainInBackground(InputStream inputStream) {
    BackgroundExecutor.execute(new StreamDrainer(inputStream));
  }

  private StreamDrainer(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  public final void run() {
    try {
      byte[] buf = new byte[8192];
      try {
        int nRead = inputStream.read(buf);
        while (nRead != -1) {
          nRead = inputStream.read(buf);
        }
      } finally {
        // Runs even when a read throws, so the stream is always closed.
        inputStream.close();
      }
    } catch (IOException e) {
      // drop 'em
    }
  }

}
