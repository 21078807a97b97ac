/*
 * Writes a connection collection as an indented UTF-8 XML session document. Transactions are first
 * sorted with TransactionDateComparator. Each one then becomes a transaction element with
 * addresses, timestamps, durations, throughput and sizes, optional ssl and alpn blocks, and
 * request and response sections holding headers and a body. The XmlWriter lives in a field set by
 * writeSession, and writeHeaders and writeBody write through it, so those helpers only work inside
 * a writeSession call and one instance cannot write two sessions at the same time. A body is
 * written as text decoded with its header charset, or as Base64 of the same bytes when that text
 * holds characters XML cannot carry.
 */
package com.solsavo.export;

import com.solsavo.model.ConnectionCollection;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionDateComparator;
import com.solsavo.model.TransactionTimings;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyTextDecoder;
import com.xk72.util2.XmlWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Streams the {@code .chlsx} XML representation of a {@link ConnectionCollection}.
 */
public class SessionXmlExporter extends AbstractExporter {
   @Override
   public final String getFormatName() {
      return "chlsx";
   }

   @Override
   public final void writeSession(ConnectionCollection collection, OutputStream stream) throws UnsupportedEncodingException {
      final PrintWriter out = new PrintWriter(new OutputStreamWriter(stream, "UTF-8"));
      final List<RecordedExchange> transactions = collection.getConnections();
      // The sort works in place on whatever list getConnections returns, before anything is
      // written.
      Collections.sort(transactions, new TransactionDateComparator());

      // The writer must be assigned before any helper runs, because writeHeaders and writeBody
      // read this field rather than taking a parameter.
      writer = new XmlWriter(out);
      writer.startDocument();
      writer.setIndent(true);
      writer.setEncoding("UTF-8");
      writer.writeDoctype("charles-session", "https://www.traffic-recorder.example/dtd/session-1_2.dtd");
      writer.startElement("charles-session");

      for (RecordedExchange transaction : transactions) {
         writer.startElement("transaction");
         // The enum constant's name is written so that SessionXmlHandler can read it back with
         // ProxyEventStatus.valueOf; with no status, null is passed.
         writer.writeElement("status", transaction.getStatus() != null ? transaction.getStatus().name() : null);
         writer.writeElement("method", transaction.getMethod());
         writer.writeElement("protocolVersion", transaction.getProtocolVersion());
         writer.writeElement("protocol", transaction.getProtocol());
         writer.writeElement("host", transaction.getHost());
         // A port of -1 means no port and is passed as null; SessionXmlHandler maps a missing port
         // back to -1 through parseIntOrDefault, so the value survives a round trip.
         writer.writeElement("port", transaction.getPort() == -1 ? null : "" + transaction.getPort());
         // Unlike port, actualPort is always written, even when it is -1.
         writer.writeElement("actualPort", "" + transaction.getActualPort());
         writer.writeElement("path", transaction.getPath());
         writer.writeElement("query", transaction.getQuery());
         writer.writeElement("remoteAddress", ValueConverter.formatAddress(transaction.getRemoteAddress()));
         writer.writeElement("clientAddress", ValueConverter.formatAddress(transaction.getClientAddress()));
         // A negative client port is passed as null, so only 0 and above are written.
         writer.writeElement("clientPort", transaction.getClientPort() >= 0 ? String.valueOf(transaction.getClientPort()) : null);
         // Each timestamp is written twice, once as ISO text and once as epoch millis;
         // SessionXmlHandler reads back only the Millis forms.
         writer.writeElement("startTime", ValueConverter.formatDate(transaction.getTimestamp()));
         writer.writeElement("startTimeMillis", ValueConverter.formatDateMillis(transaction.getTimestamp()));
         writer.writeElement("requestBeginTime", ValueConverter.formatDate(transaction.getRequestBeginTime()));
         writer.writeElement("requestBeginTimeMillis", ValueConverter.formatDateMillis(transaction.getRequestBeginTime()));
         writer.writeElement("requestTime", ValueConverter.formatDate(transaction.getRequestCompleteTime()));
         writer.writeElement("requestTimeMillis", ValueConverter.formatDateMillis(transaction.getRequestCompleteTime()));
         writer.writeElement("responseTime", ValueConverter.formatDate(transaction.getResponseBeginTime()));
         writer.writeElement("responseTimeMillis", ValueConverter.formatDateMillis(transaction.getResponseBeginTime()));
         writer.writeElement("endTime", ValueConverter.formatDate(transaction.getEndTime2()));
         writer.writeElement("endTimeMillis", ValueConverter.formatDateMillis(transaction.getEndTime2()));
         // The derived figures (duration, request and response durations, latency, speeds) come
         // from TransactionTimings, not from stored fields, and each is passed as null when that
         // helper returns null.
         writer.writeElement("duration", ValueConverter.formatLong(TransactionTimings.getTotalTime(transaction, null)));
         writer.writeElement("dnsDuration", ValueConverter.formatLong(transaction.getDnsDuration()));
         writer.writeElement("connectDuration", ValueConverter.formatLong(transaction.getConnectDuration()));
         writer.writeElement("sslDuration", ValueConverter.formatLong(transaction.getSslDuration()));
         writer.writeElement("requestDuration", ValueConverter.formatLong(TransactionTimings.getRequestTime(transaction, null)));
         writer.writeElement("responseDuration", ValueConverter.formatLong(TransactionTimings.getResponseDuration(transaction, null)));
         writer.writeElement("latency", ValueConverter.formatLong(TransactionTimings.getResponseTime(transaction, null)));
         writer.writeElement("overallSpeed", ValueConverter.formatLongMillis(TransactionTimings.getTotalThroughput(transaction)));
         writer.writeElement("requestSpeed", ValueConverter.formatLongMillis(TransactionTimings.getRequestThroughput(transaction)));
         writer.writeElement("responseSpeed", ValueConverter.formatLongMillis(TransactionTimings.getResponseThroughput(transaction)));
         // The size is a primitive long, so totalSize is always written.
         writer.writeElement("totalSize", ValueConverter.formatLongValue(transaction.getSize()));

         // The ssl block appears only when a protocol is known, and cipherSuite is nested inside
         // it only when it is also set.
         if (transaction.getSslProtocol() != null) {
            writer.startElement("ssl");
            writer.writeElement("protocol", transaction.getSslProtocol());
            if (transaction.getCipherSuite() != null) {
               writer.writeElement("cipherSuite", transaction.getCipherSuite());
            }
            writer.endElement();
         }
         if (transaction.getAlpnProtocol() != null) {
            writer.startElement("alpn");
            writer.writeElement("protocol", transaction.getAlpnProtocol());
            writer.endElement();
         }

         writer.startElement("request");
         // Handshake size is written only when positive; SessionXmlHandler treats it as optional,
         // while headers and body sizes are always written because the handler parses them without
         // a null check.
         if (transaction.getRequestHandshakeSize() > 0) {
            writer.writeElement("handshake", "" + transaction.getRequestHandshakeSize());
         }
         writer.writeElement("headers", "" + transaction.getRequestHeaderSize());
         writer.writeElement("body", "" + transaction.getRequestSize2());
         final Fields requestHeader = transaction.getRequestHeader();
         writer.writeElement("mime-type", BodyTextDecoder.getMimeType(requestHeader));
         // The charset is kept for writeBody, which decodes the body bytes to text with it.
         final String requestCharset = BodyTextDecoder.getCharset(requestHeader);
         writer.writeElement("charset", requestCharset);
         writer.writeElement("contentEncoding", transaction.getRequestContentEncoding());
         writeHeaders(requestHeader);

         // For a content-encoded body the decoded bytes are preferred; if decoding throws, the raw
         // bytes are written instead with decoded=false, so the reader knows which form it got
         // back.
         if (transaction.isRequestEncoded()) {
            byte[] data;
            boolean decoded;
            try {
               data = transaction.getDecodedRequestBody();
               decoded = true;
            } catch (IOException exc) {
               data = transaction.getRawRequestBody();
               decoded = false;
            }
            writeBody(data, requestCharset, decoded);
         } else {
            // An unencoded body is written raw and is never flagged as decoded.
            writeBody(transaction.getRawRequestBody(), requestCharset, false);
         }
         writer.endElement();

         writer.startElement("response");
         // An HTTP status of 0 is treated as absent and is not written.
         if (transaction.getHttpStatus() != 0) {
            writer.writeElement("status", "" + transaction.getHttpStatus());
         }
         if (transaction.getResponseHandshakeSize() > 0) {
            writer.writeElement("handshake", "" + transaction.getResponseHandshakeSize());
         }
         writer.writeElement("headers", "" + transaction.getResponseHeaderSize());
         writer.writeElement("body", "" + transaction.getResponseSize2());
         final Fields responseHeader = transaction.getResponseHeader();
         writer.writeElement("mime-type", BodyTextDecoder.getMimeType(responseHeader));
         final String responseCharset = BodyTextDecoder.getCharset(responseHeader);
         writer.writeElement("charset", responseCharset);
         writer.writeElement("contentEncoding", transaction.getResponseContentEncoding());
         writeHeaders(responseHeader);

         if (transaction.isResponseEncoded()) {
            byte[] data;
            boolean decoded;
            try {
               data = transaction.getDecodedResponseBody();
               decoded = true;
            } catch (IOException exc) {
               data = transaction.getRawResponseBody();
               decoded = false;
            }
            writeBody(data, responseCharset, decoded);
         } else {
            writeBody(transaction.getRawResponseBody(), responseCharset, false);
         }
         writer.endElement();
         // The first endElement closes response and the second closes the transaction.
         writer.endElement();
      }
      writer.endElement();
      writer.endDocument();
   }

   /**
    * Set at the start of writeSession and used by the helpers below; it still refers to the last
    * writer after the call ends.
    */
   private XmlWriter writer;

   /**
    * Null fields write nothing, so the reader keeps no header object for that side.
    */
   private void writeHeaders(Fields fields) {
      if (fields == null) {
         return;
      }
      writer.startElement("headers");
      // Only HTTP/1-style field sets get a first-line element; HTTP/2 fields carry no request or
      // status line here.
      if ((fields instanceof HttpFields) && !(fields instanceof Http2Fields)) {
         writer.startElement("first-line");
         writer.writeText(((HttpFields) fields).getFirstLine());
         writer.endElement();
      }
      // Fields are walked by index, and each name and value pair becomes its own header element,
      // so order and duplicate names are kept.
      final int count = fields.getFieldCount();
      for (int i = 0; i < count; i++) {
         final String name = fields.getFieldName(i);
         final String value = fields.getFieldValue(i);
         writer.startElement("header");
         writer.startElement("name");
         writer.writeCharacters(name);
         writer.endElement();
         writer.startElement("value");
         writer.writeCharacters(value);
         writer.endElement();
         writer.endElement();
      }
      writer.endElement();
   }

   /**
    * Null bytes write no body element at all, so the reader never sets a body for that side.
    */
   protected void writeBody(byte[] bytes, String charset, boolean decoded) {
      if (bytes == null) {
         return;
      }
      writer.startElement("body");
      // The text is decoded even when it ends up unused, because the XML-validity check below runs
      // on it.
      final String body = BodyTextDecoder.decodeBody(charset, bytes);
      // The decoded element is written only when true; SessionXmlHandler reads a missing flag as
      // false.
      if (decoded) {
         writer.writeElement("decoded", "" + decoded);
      }
      // For example, a body containing byte 0x01 decodes to U+0001, which XML cannot carry, so an
      // encoding element of base64 is written and the bytes are Base64-encoded; the handler
      // decodes them back from that encoding.
      if (!ValueConverter.containsInvalidXmlChars(body)) {
         writer.writeText(body);
      } else {
         writer.writeElement("encoding", "base64");
         writer.writeText(Base64.getEncoder().encodeToString(bytes));
      }
      writer.endElement();
   }
}
