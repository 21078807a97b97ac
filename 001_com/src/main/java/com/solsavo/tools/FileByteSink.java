/*
 * ByteSink backed by a file. The constructor opens the file, replacing any existing contents, and
 * close closes the stream.
 */
package com.solsavo.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileByteSink extends ByteSink {
  private FileOutputStream stream;

  FileByteSink(File file) throws FileNotFoundException {
    stream = new FileOutputStream(file);
  }

  @Override
  public final void write(byte[] buffer, int length) throws IOException {
    // Writes buffer bytes 0 to length-1. A length larger than the buffer makes the stream throw.
    this.stream.write(buffer, 0, length);
  }

  @Override
  public final void close() throws IOException {
    this.stream.close();
  }
}
