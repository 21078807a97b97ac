/*
 * Rebuilds a Session2 from element start and end callbacks of a session XML document, comparing
 * the uri argument against element names. Parsing state lives in fields: the transaction being
 * built, which section (request or response) is open, the Fields being filled, and the pending
 * header name, header value, charset and body encoding. elementStarted creates objects and copies
 * attribute values into them. elementEnded commits finished pieces into the transaction and adds
 * the transaction to the session when its end tag arrives. The first element must be
 * charles-session, or parsing stops with a SAXException.
 */
package com.solsavo.export;

import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session2;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyTextDecoder;
import com.xk72.util2.XmlElementListener;

import java.util.Base64;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class SessionXmlHandler implements XmlElementListener {
   private final Session2 session;

   SessionXmlHandler(XmlModelReader reader, Session2 session) {
      this.reader = reader;
      this.session = session;
   }

   @Override
   public final void elementStarted(@NonNull String uri, @NonNull String localName, @NonNull Attributes attrs) throws SAXException {
      // The root element is checked once; after that, sessionStarted stays true and the root needs
      // no further handling.
      if (!sessionStarted) {
         if (uri.equals("charles-session")) {
            sessionStarted = true;
         } else {
            throw new SAXException("XML document is not a Charles session");
         }
         return;
      }

      if (uri.equals("transaction")) {
         transaction = new RecordedExchange();

         // The status is tried first as an enum constant name, the form the exporter writes, and
         // then through RecordedExchange.parseStatus; if both fail, the first error is rethrown.
         final String strStatus = attrs.getValue("status");
         if (strStatus != null) {
            try {
               transaction.setStatus(ProxyEventStatus.valueOf(strStatus));
            } catch (IllegalArgumentException ex) {
               try {
                  transaction.setStatus(RecordedExchange.parseStatus(strStatus));
               } catch (IllegalArgumentException ex2) {
                  throw ex;
               }
            }
         } else {
            transaction.setStatus((ProxyEventStatus) null);
         }

         transaction.setMethod(attrs.getValue("method"));
         transaction.setProtocolVersion(attrs.getValue("protocolVersion"));
         transaction.setProtocol(attrs.getValue("protocol"));
         transaction.setHost(attrs.getValue("host"));
         // A missing or unparsable port becomes -1, the same value the exporter omits as no port.
         transaction.setPort(ValueConverter.parseIntOrDefault(attrs.getValue("port")));
         transaction.setActualPort(ValueConverter.parseIntOrDefault(attrs.getValue("actualPort")));
         transaction.setPath(attrs.getValue("path"));
         transaction.setQuery(attrs.getValue("query"));
         transaction.setRemoteAddress(ValueConverter.parseAddress(attrs.getValue("remoteAddress")));
         transaction.setClientAddress(ValueConverter.parseAddress(attrs.getValue("clientAddress")));

         // Only the Millis forms of the timestamps are read; a missing or bad value gives a null
         // date instead of an error.
         transaction.setStartTime(ValueConverter.parseDateMillis(attrs.getValue("startTimeMillis")));
         transaction.setDnsDuration(ValueConverter.parseLong(attrs.getValue("dnsDuration")));
         transaction.setConnectDuration(ValueConverter.parseLong(attrs.getValue("connectDuration")));
         transaction.setSslDuration(ValueConverter.parseLong(attrs.getValue("sslDuration")));
         transaction.setRequestBeginTime(ValueConverter.parseDateMillis(attrs.getValue("requestBeginTimeMillis")));
         transaction.setRequestCompleteTime(ValueConverter.parseDateMillis(attrs.getValue("requestTimeMillis")));
         transaction.setResponseBeginTime(ValueConverter.parseDateMillis(attrs.getValue("responseTimeMillis")));
         transaction.setEndTime(ValueConverter.parseDateMillis(attrs.getValue("endTimeMillis")));
      } else if (uri.equals("request")) {
         // The section number tells the later end of headers and body which side to store into,
         // and charset is kept to turn body text back into bytes.
         section = 1;
         charset = attrs.getValue("charset");
         String strSize = attrs.getValue("handshake");
         if (strSize != null) {
            transaction.setRequestHandshakeSize(Integer.parseInt(strSize));
         }
         // Header and body sizes are parsed without a null check, so a missing attribute throws
         // NumberFormatException, unlike the optional handshake size.
         transaction.setRequestHeaderSize(Integer.parseInt(attrs.getValue("headers")));
         transaction.setRequestSize(Long.parseLong(attrs.getValue("body")));
      } else if (uri.equals("response")) {
         section = 2;
         charset = attrs.getValue("charset");
         String strSize = attrs.getValue("handshake");
         if (strSize != null) {
            transaction.setResponseHandshakeSize(Integer.parseInt(strSize));
         }
         transaction.setResponseHeaderSize(Integer.parseInt(attrs.getValue("headers")));
         transaction.setResponseSize(Long.parseLong(attrs.getValue("body")));
      } else if (uri.equals("headers")) {
         // The header container type follows protocolVersion: "HTTP/2.0" gives Http2Fields, any
         // other non-null version gives HttpFields, and a null version gives plain Fields.
         final String proto = transaction.getProtocolVersion();
         if ("HTTP/2.0".equals(proto)) {
            currentFields = new Http2Fields();
         } else if (proto != null) {
            currentFields = new HttpFields();
         } else {
            currentFields = new Fields();
         }
      } else if (uri.equals("body")) {
         // Both body settings are reset at each body start, so nothing carries over from the
         // previous request or response.
         bodyEncoding = attrs.getValue("encoding");
         bodyDecoded = "true".equals(attrs.getValue("decoded"));
      } else if (uri.equals("ssl")) {
         transaction.setSslProtocol(attrs.getValue("protocol"));
         transaction.setCipherSuite(attrs.getValue("cipherSuite"));
      } else if (uri.equals("alpn")) {
         transaction.setAlpnProtocol(attrs.getValue("protocol"));
      }
   }

   @Override
   public final void elementEnded(@NonNull String uri, @NonNull String localName, @NonNull String value) throws SAXException {
      // The transaction is added only at its end tag, after all of its children have been applied.
      if (uri.equals("transaction")) {
         session.addTransaction(transaction);
      } else if (uri.equals("headers")) {
         // Section is still 0 when no request or response has started, and headers are rejected in
         // that case.
         if (section == 1) {
            transaction.setRequestHeader(currentFields);
         } else if (section == 2) {
            transaction.setResponseHeader(currentFields);
         } else {
            throw new SAXException("Headers element occurred outside request or response");
         }
         currentFields = null;
      } else if (uri.equals("first-line")) {
         // Plain Fields and Http2Fields cannot hold a first line, so any headers already read are
         // copied into a new HttpFields first; for example, with a null protocolVersion the Fields
         // created at the headers start is replaced here.
         if (!(currentFields instanceof HttpFields) || currentFields instanceof Http2Fields) {
            final HttpFields newFields = new HttpFields();
            newFields.concat(currentFields);
            currentFields = newFields;
         }
         ((HttpFields) currentFields).setFirstLine(value);
      } else if (uri.equals("header")) {
         // Name and value come from child elements that end before their header does; clearing
         // them afterwards means a header with no name or value gets null, not the previous
         // header's text.
         currentFields.addField(headerName, headerValue);
         headerName = null;
         headerValue = null;
      } else if (uri.equals("name")) {
         headerName = value;
      } else if (uri.equals("value")) {
         headerValue = value;
      } else if (uri.equals("body")) {
         final byte[] body;
         // Base64 is the only accepted encoding; text bodies are turned back into bytes with the
         // charset of the current section.
         if (bodyEncoding != null) {
            if (bodyEncoding.equals("base64")) {
               body = Base64.getDecoder().decode(value);
            } else {
               throw new IllegalArgumentException("Unsupported body encoding: " + bodyEncoding);
            }
         } else {
            body = BodyTextDecoder.encodeBody(charset, value);
         }
         if (section == 1) {
            transaction.setRequestBody(body);
            transaction.setRequestBodyDecoded(bodyDecoded);
         } else if (section == 2) {
            transaction.setResponseBody(body);
            transaction.setResponseBodyDecoded(bodyDecoded);
         } else {
            throw new SAXException("Headers element occurred outside request or response");
         }
      }
   }




   private boolean sessionStarted;
   private RecordedExchange transaction;
   private Fields currentFields;
   /**
    * 1 inside request, 2 inside response, 0 before either; it is never reset, so elements after a
    * response still see 2.
    */
   private int section;
   private String headerName;
   private String headerValue;
   private String charset;
   /**
    * Set at each body start from its encoding attribute.
    */
   private String bodyEncoding;            // null => body is text, otherwise the encoding (e.g. base64)
   private boolean bodyDecoded;            // body text is the content-decoded form
   private XmlModelReader reader;
}
