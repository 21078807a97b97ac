/*
 * Builds a curl command line from a recorded request and copies it as text, wrapping every
 * argument in single quotes. Headers become -H options except those in the skip set;
 * Accept-Encoding is dropped but adds --compressed when its value mentions gzip or deflate. For
 * HTTP/2 the Host and Cookie values come from the field accessors and pseudo-headers are left out.
 * A form-encoded Content-Type with a body is dropped and the body goes with --data; other bodies
 * use --data-binary.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http2.Http2Fields;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.HashSet;
import java.util.Set;

public class CopyToClipboardAction$CurlCommand extends CopyToClipboardAction {
  /**
   * Shared by all instances and refilled on each construction; adding names already present
   * changes nothing.
   */
  private static final Set<String> skippedHeaders = new HashSet<String>();

  private final TransactionRecord transaction;

  public CopyToClipboardAction$CurlCommand(final TransactionRecord transaction) {
    super("Copy cURL Request");
    skippedHeaders.add("Content-Length".toLowerCase());
    skippedHeaders.add("Transfer-Encoding".toLowerCase());
    skippedHeaders.add("Connection".toLowerCase());
    skippedHeaders.add("Content-Encoding".toLowerCase());
    skippedHeaders.add("Accept-Encoding".toLowerCase());
    this.transaction = transaction;
  }

  @Override
  protected Transferable getBody() {
    final StringBuilder curlCommand = new StringBuilder();
    curlCommand.append("curl ");
    boolean isFormRequest = false;
    boolean isCompressed = false;
    final Fields requestHeader = transaction.getRequestHeader();
    if (requestHeader instanceof Http2Fields) {
      curlCommand.append("-H 'Host: ").append(escapeQuotes(requestHeader.getHost())).append("' ");
      final String cookies = requestHeader.getCookies();
      if (cookies != null) {
        curlCommand.append("-H 'Cookie: ").append(escapeQuotes(cookies)).append("' ");
      }
    }
    for (int i = 0; i < requestHeader.getFieldCount(); ++i) {
      final String fieldName = requestHeader.getFieldName(i);
      if (skippedHeaders.contains(fieldName.toLowerCase())) {
        if (fieldName.equalsIgnoreCase("Accept-Encoding")) {
          final String acceptEncoding = requestHeader.getFieldValue(i);
          if (acceptEncoding.contains("gzip") || acceptEncoding.contains("deflate")) {
            isCompressed = true;
          }
        }
      }
      // HTTP/2 pseudo-headers are left out; Host and Cookie were already added above
      else if (!(requestHeader instanceof Http2Fields) || !fieldName.startsWith(":") && !fieldName.equalsIgnoreCase("Host") && !fieldName.equalsIgnoreCase("Cookie")) {
        if (transaction.hasRequestBody() && "Content-Type".equals(fieldName) && "application/x-www-form-urlencoded".equals(requestHeader.getFieldValue(i))) {
          isFormRequest = true;
        }
        else {
          curlCommand.append("-H '").append(escapeQuotes(fieldName));
          final String fieldValue = requestHeader.getFieldValue(i);
          if (fieldValue == null) {
            // A null value is written as "Name;", which curl takes as a header with an empty
            // value.
            curlCommand.append(";");
          }
          else {
            curlCommand.append(": ").append(escapeQuotes(fieldValue));
          }
          curlCommand.append("' ");
        }
      }
    }
    if (transaction.hasRequestBody()) {
      if (isFormRequest) {
        curlCommand.append("--data ");
      }
      else {
        curlCommand.append("--data-binary ");
      }
      final String requestText = transaction.getRequestText();
      // Without a single quote the body is wrapped as is; otherwise each quote is escaped.
      if (requestText.indexOf('\'') == -1) {
        curlCommand.append('\'').append(requestText).append('\'');
      }
      else {
        curlCommand.append('\'');
        appendEscaped(curlCommand, requestText);
        curlCommand.append('\'');
      }
      curlCommand.append(' ');
      // curl sends POST when data is given and GET otherwise, so -X is added only for other
      // methods.
      if (!"POST".equals(transaction.getMethod())) {
        curlCommand.append("-X '").append(escapeQuotes(transaction.getMethod())).append("' ");
      }
    }
    else if (!"GET".equals(transaction.getMethod())) {
      curlCommand.append("-X '").append(escapeQuotes(transaction.getMethod())).append("' ");
    }
    if (isCompressed) {
      curlCommand.append("--compressed ");
    }
    final String url = transaction.getUrl().toExternalForm();
    curlCommand.append("'");
    curlCommand.append(escapeQuotes(url));
    curlCommand.append("'");
    return new StringSelection(curlCommand.toString());
  }

  private static String escapeQuotes(final String s) {
    // Returns the same string when there is no quote to escape.
    if (s.indexOf('\'') == -1) {
      return s;
    }
    else {
      final StringBuilder sb = new StringBuilder();
      appendEscaped(sb, s);
      return sb.toString();
    }
  }

  private static void appendEscaped(final StringBuilder sb, final String s) {
    int end, start;
    // Copies the text up to each quote, then writes '\'' in place of the quote, which closes the
    // quoted string, adds an escaped quote and reopens it; for example it's becomes it'\''s, which
    // the shell reads back as it's.
    for (start = 0, end = s.indexOf('\''); end >= 0; start = end + 1, end = s.indexOf('\'', start)) {
      sb.append(s, start, end);
      sb.append("'\\''");
    }
    sb.append(s, start, s.length());
  }
}
