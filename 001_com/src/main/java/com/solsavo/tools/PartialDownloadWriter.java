/*
 * Sink that writes the body of a partial HTTP response into a download file at the offset given by
 * its Content-Range header. The constructor opens the file and seeks. The write calls then append
 * bytes from that point, and close releases the file.
 */
package com.solsavo.tools;

import com.xk72.proxy.ProxyEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;

final class PartialDownloadWriter extends ByteSink {

  private RandomAccessFile file;
  
  PartialDownloadWriter(ProxyEvent event, File downloadFile) throws IOException {
    // The file is opened for reading and writing, so existing content outside the written range is
    // kept.
    file = new RandomAccessFile(downloadFile, "rw");
    
    // how far in the file is this, going to use a RandomAccessFile and seek
    String contentRange = event.getResponseHeader().getField("Content-Range");
    // Without a Content-Range header the offset is unknown. The file is closed before throwing so
    // the handle is not left open.
    if (contentRange == null) {
      file.close();
      throw new IOException("Partial response missing a Content-Range header");
    } else {
      try {
        com.xk72.proxy.lib.ContentRange range = com.xk72.proxy.lib.ContentRange.parse(contentRange);
        // Writing starts at the range start. For "bytes 500-999/2000", the following writes fill
        // the file from byte 500 onward.
        file.seek(range.getStart()); 
      } catch (ParseException ex) {
        // A malformed header is reported as an IOException carrying the parse message, again after
        // closing the file.
        file.close();
        throw new IOException("Partial response Content-Range header malformed: " + ex.getMessage());
      }
    }
  }
  
  @Override
  public final void write(byte[] data, int count) throws IOException {
    // Only the first count bytes of the buffer are written, at the current file position.
    file.write(data, 0, count);
  }

  @Override
  public final void close() throws IOException {
    file.close();
  }

}
