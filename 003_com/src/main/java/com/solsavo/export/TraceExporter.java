/*
 * Writes transactions as a plain-text trace. A version and generator header comes first, then each
 * record becomes a block of "Key: value" lines in timestamp order, ended by a blank line. The
 * print helpers share the stream and writer fields that write sets up, so they only work during a
 * write call. Nullable values that are null are left out, while headers and bodies go out as raw
 * bytes framed by a boundary line that does not occur in those bytes.
 */
package com.solsavo.export;

import com.solsavo.CharlesContext;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TimestampComparator;
import com.solsavo.model.TransactionCollector;
import com.xk72.proxy.Fields;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceExporter extends AbstractSessionExporter {

  @Override
  public final String getFormatName() {
    return "trace";
  }

  /**
   * The raw stream sits under the UTF-8 writer: text goes through the writer, while printBytes
   * writes body bytes straight to the stream, bypassing the encoder.
   */
  private PrintStream stream;
  private PrintWriter writer;

  @Override
  public final void write(TransactionCollector collector, OutputStream output) throws IOException {
    List<TransactionRecord> items = collector.getItems();
    // Sorts the returned list in place, so blocks appear in the comparator's order.
    Collections.sort(items, new TimestampComparator());
    // Autoflush is off, so the writer must be flushed explicitly before raw bytes are written or
    // the write ends.
    stream = new PrintStream(output, false);
    writer = new PrintWriter(new OutputStreamWriter(stream, "UTF-8"));
    printString("HTTP-Trace-Version", "1.0");
    printString("Generator", "Charles/" + CharlesContext.getInstance().getVersionName());
    writer.println();
    for (TransactionRecord transaction : items) {
      printString("Method", transaction.getMethod());
      printString("Protocol-Version", transaction.getProtocolVersion());
      printString("Protocol", transaction.getProtocol());
      printString("Host", transaction.getHost());
      // A port of -1 leaves out the Port line, while 8080 would print "Port: 8080".
      if (transaction.getPort() != -1) {
        printInt("Port", transaction.getPort());
      }
      printString("File", transaction.getFile());
      printAddress("Remote-Address", transaction.getRemoteAddress());
      printAddress("Client-Address", transaction.getClientAddress());
      printDate("Start-Time", transaction.getStartTime());
      printLong("DNS-Duration", transaction.getDnsDuration());
      printLong("Connect-Duration", transaction.getConnectDuration());
      printDate("Request-Begin-Time", transaction.getRequestBeginTime());
      printDate("Request-Time", transaction.getRequestCompleteTime());
      printDate("Response-Time", transaction.getResponseBeginTime());
      printDate("End-Time", transaction.getEndTime());
      printInt("Request-Header-Size", transaction.getRequestHeaderSize());
      printInt("Response-Header-Size", transaction.getResponseHeaderSize());
      printLong("Request-Body-Size", transaction.getRequestSize());
      printLong("Response-Body-Size", transaction.getResponseSize());
      printString("Exception", transaction.getErrorMessage());
      printBoolean("Request-Body-Decoded", transaction.isRequestBodyDecoded());
      printBoolean("Response-Body-Decoded", transaction.isResponseBodyDecoded());
      printFields("Request-Header", transaction.getRequestHeader());
      printFields("Response-Header", transaction.getResponseHeader());
      printBytes("Request-Body", transaction.getRequestBody());
      printBytes("Response-Body", transaction.getResponseRawBody());
      writer.println();
    }
    // PrintStream and PrintWriter swallow IOExceptions, so checkError after the flush is the only
    // way a failed write surfaces here.
    writer.flush();
    if (writer.checkError() || stream.checkError()) {
      throw new IOException("Failed to write trace export");
    }
    // Closing the PrintStream also closes the caller's output stream beneath it.
    stream.close();
  }

  private void printKey(String key) {
    writer.print(key);
    writer.print(": ");
  }

  private void printString(String key, String value) {
    if (value == null) return;
    printKey(key);
    // After line endings are normalized, each remaining "\n" becomes a space, so a multi-line
    // value cannot break the one-line "Key: value" layout.
    writer.println(StringUtils.replaceAll(StringUtils.normalizeLineEndings(value), "\n", " "));
  }

  private void printInt(String key, int value) {
    printKey(key);
    writer.println(value);
  }

  /**
   * Takes a boxed Long so a missing duration or size is skipped, unlike printInt and printBoolean,
   * which always print.
   */
  private void printLong(String key, Long value) {
    if (value == null) return;
    printKey(key);
    writer.println(value);
  }

  private void printBoolean(String key, boolean value) {
    printKey(key);
    writer.println(value);
  }

  private void printDate(String key, Date value) {
    if (value == null) return;
    printKey(key);
    writer.println(IsoDateUtil.toIsoString(value));
  }

  private void printAddress(String key, InetAddress inetAddress) {
    if (inetAddress == null) return;
    printKey(key);
    writer.println(inetAddress.getHostAddress());
  }

  private void printFields(String key, Fields headers) throws IOException {
    if (headers == null) return;
    // Headers are serialized to bytes and framed like a body.
    printBytes(key, headers.toByteArray());
  }

  // Raw bytes are written between two boundary lines, heredoc style
  private void printBytes(String key, byte[] headers) throws IOException {
    if (headers == null) return;
    // The output has the form "Request-Body:<<" plus the boundary on one line, then the bytes, a
    // newline and the boundary again on its own line.
    writer.print(key);
    writer.print(":<<");
    String boundary = createBoundary(headers);
    writer.println(boundary);
    // The key and boundary are still buffered in the writer, so they must be flushed before the
    // raw bytes go to the stream, or the bytes would come out ahead of them.
    writer.flush();
    stream.write(headers);
    // One '\n' on every platform: the reader drops exactly that byte before the boundary
    writer.print('\n');
    writer.println(boundary);
  }

  // Extends the boundary with random digits until it no longer occurs in the data
  private static String createBoundary(byte[] bytes) {
    // The bytes are turned into a string so the candidate boundary can be searched for with
    // indexOf.
    String s = HttpHeaderInputStream.fromLatin1(bytes);
    StringBuilder sb = new StringBuilder(60);
    sb.append("--EOF-");
    // The current time makes the starting boundary vary between calls.
    sb.append(System.currentTimeMillis());
    sb.append('-');
    while (s.indexOf(sb.toString()) != -1) {
      // Each pass appends one digit from 0 to 9, so "--EOF-<millis>-" found in the data becomes,
      // for example, "--EOF-<millis>-3", and is checked again.
      sb.append((int) (Math.random() * 10));
    }
    return sb.toString();
  }
}
