/*
 * Rebuilds recorded transactions from a session XML document as element callbacks arrive, and
 * hands each finished transaction to the session sink. startElement creates a transaction from the
 * "transaction" element's attributes, then records sizes, charset, body encoding and TLS details
 * from nested elements. endElement attaches the collected headers and decoded bodies. Everything
 * between callbacks lives in fields: the current transaction, the section flag, the field
 * collection being filled, the pending header name and value, and the body settings. The first
 * element must be the expected session root, and nested elements assume a transaction has already
 * started.
 */
package com.solsavo.export;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Session2;
import com.xk72.proxy.Fields;
import com.xk72.proxy.HttpFieldsFactory;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.ContentTypeUtils;
import com.xk72.io.XmlElementListener;

import java.util.Base64;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class CharlesSessionHandler implements XmlElementListener {
    private final Session2 sessionSink;
    /**
     * Replaced at each "transaction" start and handed to the sink at its end, so every nested
     * element writes into the most recent transaction.
     */
    private TransactionRecord currentTransaction;
    /**
     * Stays false until the first element arrives; any element other than the session root at that
     * point aborts parsing.
     */
    private boolean sawSessionRoot;
    private Fields currentFields;
    /**
     * Starts at 0, so a headers or body element seen before any request or response element is
     * rejected in endElement; afterwards it keeps the last side entered.
     */
    private int section; // 1=request, 2=response
    /**
     * Filled by the nested "name" and "value" elements, which end before their enclosing "header"
     * element, then consumed and cleared there.
     */
    private String headerName;
    private String headerValue;
    /**
     * Set per request or response element, so a response body is turned into bytes with the
     * response's charset rather than the request's.
     */
    private String bodyCharset;
    private String bodyEncoding;
    private boolean bodyDecoded;

    CharlesSessionHandler(XmlSessionImporter xmlSessionImporter, Session2 sessionSink) {
        Objects.requireNonNull(xmlSessionImporter);
        this.sessionSink = sessionSink;
    }

    @Override
    public final void startElement(@NonNull String name, @NonNull String qName, @NonNull Attributes atts) throws SAXException {
        // Only the very first element is checked; once the root has been seen, unknown element
        // names fall through every branch and are ignored.
        if (!sawSessionRoot) {
            if (name.equals("charles-session")) {
                sawSessionRoot = true;
            } else {
                throw new SAXException("XML document is not a Charles session");
            }
        } else {
            if (name.equals("transaction")) {
                currentTransaction = new TransactionRecord();
                var attrValue = atts.getValue("status");
                if (attrValue != null) {
                    try {
                        // The status text is tried first as an enum constant name and then as a
                        // label; when both fail, the first exception propagates.
                        currentTransaction.setStatus(ProxyEventStatus.valueOf(attrValue));
                    } catch (IllegalArgumentException e) {
                        // fall back to the label form; if that fails too, report the original error
                        try {
                            currentTransaction.setStatus(TransactionRecord.statusFromLabel(attrValue));
                        } catch (IllegalArgumentException e1) {
                            throw e;
                        }
                    }
                } else {
                    // A missing status attribute leaves the transaction with no status rather than
                    // a default.
                    currentTransaction.setStatus((ProxyEventStatus) null);
                }
                currentTransaction.setMethod(atts.getValue("method"));
                currentTransaction.setProtocolVersion(atts.getValue("protocolVersion"));
                currentTransaction.setProtocol(atts.getValue("protocol"));
                currentTransaction.setHost(atts.getValue("host"));
                currentTransaction.setPort(ExportValues.parseIntOrMinusOne(atts.getValue("port")));
                currentTransaction.setActualPort(ExportValues.parseIntOrMinusOne(atts.getValue("actualPort")));
                currentTransaction.setPath(atts.getValue("path"));
                currentTransaction.setQuery(atts.getValue("query"));
                currentTransaction.setRemoteAddress(ExportValues.resolveAddress(atts.getValue("remoteAddress")));
                currentTransaction.setClientAddress(ExportValues.resolveAddress(atts.getValue("clientAddress")));
                currentTransaction.setStartTime(ExportValues.parseMillisDate(atts.getValue("startTimeMillis")));
                currentTransaction.setDnsDuration(ExportValues.parseLongOrNull(atts.getValue("dnsDuration")));
                currentTransaction.setConnectDuration(ExportValues.parseLongOrNull(atts.getValue("connectDuration")));
                currentTransaction.setSslDuration(ExportValues.parseLongOrNull(atts.getValue("sslDuration")));
                currentTransaction.setRequestBeginTime(ExportValues.parseMillisDate(atts.getValue("requestBeginTimeMillis")));
                currentTransaction.setRequestCompleteTime(ExportValues.parseMillisDate(atts.getValue("requestTimeMillis")));
                currentTransaction.setResponseBeginTime(ExportValues.parseMillisDate(atts.getValue("responseTimeMillis")));
                currentTransaction.setEndTime(ExportValues.parseMillisDate(atts.getValue("endTimeMillis")));
            } else if (name.equals("request")) {
                section = 1;
                bodyCharset = atts.getValue("charset");
                var attrValue = atts.getValue("handshake");
                if (attrValue != null) {
                    // The handshake attribute is optional, while "headers" and "body" are
                    // required: Integer.parseInt and Long.parseLong throw NumberFormatException
                    // when the attribute is missing or not a number.
                    currentTransaction.setRequestHandshakeSize(Integer.parseInt(attrValue));
                }
                currentTransaction.setRequestHeaderSize(Integer.parseInt(atts.getValue("headers")));
                currentTransaction.setRequestSize(Long.parseLong(atts.getValue("body")));
            } else if (name.equals("response")) {
                section = 2;
                bodyCharset = atts.getValue("charset");
                var attrValue = atts.getValue("handshake");
                if (attrValue != null) {
                    currentTransaction.setResponseHandshakeSize(Integer.parseInt(attrValue));
                }
                currentTransaction.setResponseHeaderSize(Integer.parseInt(atts.getValue("headers")));
                currentTransaction.setResponseSize(Long.parseLong(atts.getValue("body")));
            } else if (name.equals("headers")) {
                // The field type depends on the transaction's protocolVersion attribute, which was
                // read when the enclosing transaction element started; without it a plain Fields
                // is used.
                var protocol = currentTransaction.getProtocolVersion();
                currentFields = (protocol == null) ? new Fields() : HttpFieldsFactory.forProtocol(protocol);
            } else if (name.equals("body")) {
                bodyEncoding = atts.getValue("encoding");
                // Only the exact string "true" marks the body as decoded; an absent or any other
                // value means false.
                bodyDecoded = "true".equals(atts.getValue("decoded"));
            } else if (name.equals("ssl")) {
                currentTransaction.setSslProtocol(atts.getValue("protocol"));
                currentTransaction.setCipherSuite(atts.getValue("cipherSuite"));
            } else if (name.equals("alpn")) {
                currentTransaction.setAlpnProtocol(atts.getValue("protocol"));
            }
        }
    }

    @Override
    public final void endElement(@NonNull String name, @NonNull String qName, @NonNull String contents) throws SAXException {
        if (name.equals("transaction")) {
            // Adding at the end, not the start, means the sink receives the transaction with its
            // headers and bodies already attached.
            sessionSink.addTransaction(currentTransaction);
        } else if (name.equals("headers")) {
            if (section == 1) {
                currentTransaction.setRequestHeader(currentFields);
            } else if (section == 2) {
                currentTransaction.setResponseHeader(currentFields);
            } else {
                throw new SAXException("Headers element occurred outside request or response");
            }
            // Cleared so a later header element outside a headers block cannot add to fields that
            // already belong to a transaction.
            currentFields = null;
        } else if (name.equals("first-line")) {
            // A first line can only be stored on HttpFields that are not Http2Fields. Other
            // collections, such as Http2Fields made for an HTTP/2 protocol version, have their
            // existing fields copied into a fresh HttpFields, which then takes their place.
            if (!(currentFields instanceof HttpFields) || (currentFields instanceof Http2Fields)) {
                var httpFields = new HttpFields();
                httpFields.concat(currentFields);
                currentFields = httpFields;
            }
            ((HttpFields) currentFields).setFirstLine(contents);
        } else if (name.equals("header")) {
            // Both parts are reset after use so a following header that lacks a name or value
            // element cannot reuse the previous one.
            currentFields.addField(headerName, headerValue);
            headerName = null;
            headerValue = null;
        } else if (name.equals("name")) {
            headerName = contents;
        } else if (name.equals("value")) {
            headerValue = contents;
        } else if (name.equals("body")) {
            byte[] body;
            // base64 is the only encoding accepted, and any other value throws. With no encoding,
            // the text content is turned back into bytes using the charset of the enclosing
            // request or response.
            if (bodyEncoding != null) {
                if (!bodyEncoding.equals("base64")) {
                    throw new IllegalArgumentException("Unsupported body encoding: " + bodyEncoding);
                }
                body = Base64.getDecoder().decode(contents);
            } else {
                body = ContentTypeUtils.encodeText(bodyCharset, contents);
            }
            // The same section flag as for headers decides the side, so a body must appear inside
            // a request or response element.
            if (section == 1) {
                currentTransaction.setRequestBody(body);
                currentTransaction.setRequestBodyDecoded(bodyDecoded);
            } else if (section == 2) {
                currentTransaction.setResponseBody(body);
                currentTransaction.setResponseBodyDecoded(bodyDecoded);
            } else {
                throw new SAXException("Headers element occurred outside request or response");
            }
        }
    }
}
