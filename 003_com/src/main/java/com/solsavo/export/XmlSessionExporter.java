/*
 * Writes transactions as a UTF-8 XML document under a charles-session root, with one transaction
 * element per record in start-time order. Each transaction carries connection, timing, speed, size
 * and TLS details, then request and response sections holding sizes, media type, headers and body.
 * writeTo sets the xmlWriter field and writeHeaders and writeBody write through it, so those
 * helpers only work inside a writeTo call, and one instance cannot run two exports at the same
 * time. Bodies are decoded where possible and written as text, or as base64 when the text fails
 * the binary check.
 */
package com.solsavo.export;

import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.StartTimeComparator2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionTimings;
import com.xk72.io.TextWriter;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.CompressionUtils;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class XmlSessionExporter extends AbstractSessionExporter {

  @Override
  public final String getFormatName() {
    return "chlsx";
  }

  private TextWriter xmlWriter;

  @Override
  public final void writeTo(TransactionCollector collector, OutputStream output) throws UnsupportedEncodingException {
    // Encodes as UTF-8, the same name later passed to setEncoding, so the bytes match the declared
    // encoding.
    PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
    List<RecordedTransaction> items = collector.getItems();
    // Sorts the collector's list in place by StartTimeComparator2 before anything is written.
    Collections.sort(items, new StartTimeComparator2());
    xmlWriter = new TextWriter(printWriter);
    xmlWriter.writeXmlDeclaration();
    xmlWriter.setPrettyPrint(true);
    xmlWriter.setEncoding("UTF-8");
    xmlWriter.writeDoctype("charles-session", "https://www.proxytool.example/dtd/session-1_2.dtd");
    xmlWriter.startElement("charles-session");
    for (RecordedTransaction transaction : items) {
      xmlWriter.startElement("transaction");
      // The status element holds the enum constant's name, or null when no status is set.
      xmlWriter.writeElement("status", (transaction.getStatus() != null) ? transaction.getStatus().name() : null);
      xmlWriter.writeElement("method", transaction.getMethod());
      xmlWriter.writeElement("protocolVersion", transaction.getProtocolVersion());
      xmlWriter.writeElement("protocol", transaction.getProtocol());
      xmlWriter.writeElement("host", transaction.getHost());
      // A port of -1 gives null, while 443 gives "443"; actualPort is always written as a number.
      xmlWriter.writeElement("port", ((transaction.getPort() != -1) ? "" + transaction.getPort() : null));
      xmlWriter.writeElement("actualPort", "" + transaction.getActualPort());
      xmlWriter.writeElement("path", transaction.getPath());
      xmlWriter.writeElement("query", transaction.getQuery());
      xmlWriter.writeElement("remoteAddress", ValueFormats.formatAddress(transaction.getRemoteAddress()));
      xmlWriter.writeElement("clientAddress", ValueFormats.formatAddress(transaction.getClientAddress()));
      // Only negative client ports become null, so port 0 is still written.
      xmlWriter.writeElement("clientPort", ((transaction.getClientPort() < 0) ? null : String.valueOf(transaction.getClientPort())));
      // Each timestamp is written twice, once as a formatted date and once as milliseconds, using
      // the same Date.
      xmlWriter.writeElement("startTime", ValueFormats.formatDate(transaction.getStartTime()));
      xmlWriter.writeElement("startTimeMillis", ValueFormats.formatMillis(transaction.getStartTime()));
      xmlWriter.writeElement("requestBeginTime", ValueFormats.formatDate(transaction.getRequestBeginTime()));
      xmlWriter.writeElement("requestBeginTimeMillis", ValueFormats.formatMillis(transaction.getRequestBeginTime()));
      xmlWriter.writeElement("requestTime", ValueFormats.formatDate(transaction.getRequestCompleteTime()));
      xmlWriter.writeElement("requestTimeMillis", ValueFormats.formatMillis(transaction.getRequestCompleteTime()));
      xmlWriter.writeElement("responseTime", ValueFormats.formatDate(transaction.getResponseBeginTime()));
      xmlWriter.writeElement("responseTimeMillis", ValueFormats.formatMillis(transaction.getResponseBeginTime()));
      xmlWriter.writeElement("endTime", ValueFormats.formatDate(transaction.getEndTime()));
      xmlWriter.writeElement("endTimeMillis", ValueFormats.formatMillis(transaction.getEndTime()));
      // Durations, latency and speeds are derived by TransactionTimings from the transaction's
      // timestamps and sizes rather than read from stored fields.
      xmlWriter.writeElement("duration", ValueFormats.formatLong(TransactionTimings.duration(transaction, null)));
      xmlWriter.writeElement("dnsDuration", ValueFormats.formatLong(transaction.getDnsDuration()));
      xmlWriter.writeElement("connectDuration", ValueFormats.formatLong(transaction.getConnectDuration()));
      xmlWriter.writeElement("sslDuration", ValueFormats.formatLong(transaction.getSslDuration()));
      xmlWriter.writeElement("requestDuration", ValueFormats.formatLong(TransactionTimings.requestDuration(transaction, null)));
      xmlWriter.writeElement("responseDuration", ValueFormats.formatLong(TransactionTimings.responseDuration(transaction, null)));
      xmlWriter.writeElement("latency", ValueFormats.formatLong(TransactionTimings.latency(transaction, null)));
      xmlWriter.writeElement("overallSpeed", ValueFormats.formatSpeed(TransactionTimings.overallSpeed(transaction)));
      xmlWriter.writeElement("requestSpeed", ValueFormats.formatSpeed(TransactionTimings.requestSpeed(transaction)));
      xmlWriter.writeElement("responseSpeed", ValueFormats.formatSpeed(TransactionTimings.responseSpeed(transaction)));
      xmlWriter.writeElement("totalSize", ValueFormats.formatLong(transaction.getTotalResponseBytes()));
      // The ssl element appears only when a TLS protocol is known, and cipherSuite is nested
      // inside it only when that is set too.
      if (transaction.getSslProtocol() != null) {
        xmlWriter.startElement("ssl");
        xmlWriter.writeElement("protocol", transaction.getSslProtocol());
        if (transaction.getCipherSuite() != null) {
          xmlWriter.writeElement("cipherSuite", transaction.getCipherSuite());
        }
        xmlWriter.endElement();
      }
      if (transaction.getAlpnProtocol() != null) {
        xmlWriter.startElement("alpn");
        xmlWriter.writeElement("protocol", transaction.getAlpnProtocol());
        xmlWriter.endElement();
      }

      xmlWriter.startElement("request");
      // Handshake size is written only when positive; header and body sizes are always written,
      // even when they are 0.
      if (transaction.getRequestHandshakeSize() > 0) {
        xmlWriter.writeElement("handshake", "" + transaction.getRequestHandshakeSize());
      }
      xmlWriter.writeElement("headers", "" + transaction.getRequestHeaderSize());
      xmlWriter.writeElement("body", "" + transaction.getRequestSize());
      Fields requestHeaders = transaction.getRequestHeader();
      // The media type and charset come from the request headers, and the same charset is used
      // below to turn the body into text.
      String requestMediaType = ContentTypeUtils.getMediaType(requestHeaders);
      xmlWriter.writeElement("mime-type", requestMediaType);
      String requestCharset = ContentTypeUtils.getCharset(requestHeaders);
      xmlWriter.writeElement("charset", requestCharset);
      xmlWriter.writeElement("contentEncoding", transaction.getRequestContentEncoding());
      this.writeHeaders(requestHeaders);
      // For an encoded body, decoding is tried first. A decoding or unsupported-encoding failure
      // falls back to the raw body with decoded=false, so one bad body does not abort the export.
      if (transaction.isRequestEncoded()) {
        boolean decoded;
        byte[] body;
        try {
          body = transaction.getDecodedRequestBody();
          decoded = true;
        } catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException e) {
          body = transaction.getRequestBody();
          decoded = false;
        }
        this.writeBody(body, requestCharset, decoded);
      } else {
        this.writeBody(transaction.getRequestBody(), requestCharset, false);
      }
      xmlWriter.endElement();

      xmlWriter.startElement("response");
      // A response status of 0 leaves out the status element.
      if (transaction.getResponseStatus2() != 0) {
        xmlWriter.writeElement("status", "" + transaction.getResponseStatus2());
      }
      if (transaction.getResponseHandshakeSize() > 0) {
        xmlWriter.writeElement("handshake", "" + transaction.getResponseHandshakeSize());
      }
      xmlWriter.writeElement("headers", "" + transaction.getResponseHeaderSize());
      xmlWriter.writeElement("body", "" + transaction.getResponseSize());
      Fields responseHeaders = transaction.getResponseHeader();
      String responseMediaType = ContentTypeUtils.getMediaType(responseHeaders);
      xmlWriter.writeElement("mime-type", responseMediaType);
      String responseCharset = ContentTypeUtils.getCharset(responseHeaders);
      xmlWriter.writeElement("charset", responseCharset);
      xmlWriter.writeElement("contentEncoding", transaction.getResponseContentEncoding());
      this.writeHeaders(responseHeaders);
      // Same decode-or-fallback rule as the request, using the raw response body when decoding
      // fails.
      if (transaction.isResponseEncoded()) {
        boolean decoded;
        byte[] body;
        try {
          body = transaction.getDecodedResponseBody();
          decoded = true;
        } catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException e) {
          body = transaction.getResponseRawBody();
          decoded = false;
        }
        this.writeBody(body, responseCharset, decoded);
      } else {
        this.writeBody(transaction.getResponseRawBody(), responseCharset, false);
      }
      xmlWriter.endElement();
      // The first endElement closes response and the second closes the transaction.
      xmlWriter.endElement();
    }
    // Closes the charles-session root, then the writer, so the document ends after the last
    // transaction.
    xmlWriter.endElement();
    xmlWriter.close();
  }

  private void writeHeaders(Fields fields) {
    if (fields == null) return;
    xmlWriter.startElement("headers");
    // Only HTTP/1-style fields have a first line, so Http2Fields are excluded even when they are
    // also HttpFields.
    if (fields instanceof HttpFields && !(fields instanceof Http2Fields)) {
      xmlWriter.startElement("first-line");
      xmlWriter.writeText(((HttpFields) fields).getFirstLine());
      xmlWriter.endElement();
    }
    // Iterating by index keeps header order and any repeated names, and each header becomes its
    // own name/value pair.
    int count = fields.getFieldCount();
    for (int i = 0; i < count; i++) {
      String name = fields.getFieldName(i);
      String value = fields.getFieldValue(i);
      xmlWriter.startElement("header");
      xmlWriter.startElement("name");
      xmlWriter.writeValue(name);
      xmlWriter.endElement();
      xmlWriter.startElement("value");
      xmlWriter.writeValue(value);
      xmlWriter.endElement();
      xmlWriter.endElement();
    }
    xmlWriter.endElement();
  }

  protected void writeBody(byte[] body, String charset, boolean decoded) {
    if (body == null) return;
    xmlWriter.startElement("body");
    // The body is decoded with the header charset first, because the binary check works on the
    // resulting text.
    String s = ContentTypeUtils.decodeText(charset, body);
    if (decoded) {
      // The decoded element is written only when true, so its absence means the body is raw or was
      // never encoded.
      xmlWriter.writeElement("decoded", "" + decoded);
    }
    // Text that can't be written as-is goes out base64-encoded
    if (!ValueFormats.isBinary(s)) {
      xmlWriter.writeText(s);
    } else {
      xmlWriter.writeElement("encoding", "base64");
      // Base64 encodes the original body bytes, not the decoded text, so the exact bytes can be
      // recovered.
      xmlWriter.writeText(Base64.getEncoder().encodeToString(body));
    }
    xmlWriter.endElement();
  }

}
