/*
 * Builds TransactionRecord objects from SAX element callbacks and adds each one to the Session2
 * given at construction. onStartElement reads attributes: a transaction element starts a new
 * record, request and response choose the side that later headers and bodies belong to, and
 * headers and body elements prepare per-element state. onEndElement uses element text to fill
 * header pairs, the first line and the body, and it attaches the record when its transaction
 * element closes. State passes between callbacks in fields, so elements must nest as root, then
 * transaction, then request or response.
 */
package com.solsavo.export;

import com.xk72.core.ElementHandler;
import com.xk72.proxy.Fields;
import com.xk72.proxy.FieldsFactory;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.ContentTypes;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class SessionXmlHandler implements ElementHandler {

    private final com.solsavo.model.Session2 session;

    /**
     * The record being filled. It is replaced at each transaction start and added to the session
     * at that transaction's end, so every nested element applies to it.
     */
    private com.solsavo.model.TransactionRecord currentTransaction;

    /**
     * The first element seen must be charles-session; any other first element rejects the whole
     * document.
     */
    private boolean sessionStarted;
    // 1 while inside a request element, 2 while inside a response element
    private int section;
    /**
     * The charset attribute of the latest request or response, used to turn body text that has no
     * encoding into bytes.
     */
    private String charset;
    /**
     * The header collection being filled between a headers start tag and its end tag; it is null
     * outside one.
     */
    private Fields headers;
    /**
     * Text of the current header's name and value children; both are cleared after each header is
     * added.
     */
    private String headerName;
    private String headerValue;
    /**
     * Attributes of the latest body element, read when that body closes.
     */
    private String bodyEncoding;
    private boolean bodyDecoded;

    /**
     * The importer argument is not kept; only the target session is stored.
     */
    SessionXmlHandler(SessionImporter2 importer, com.solsavo.model.Session2 session) {
        this.session = session;
    }

    @Override
    public final void onStartElement(@NonNull String elementName, @NonNull String namespaceURI, @NonNull Attributes attrs) throws SAXException {
        if (!sessionStarted) {
            if (elementName.equals("charles-session")) {
                sessionStarted = true;
            } else {
                throw new SAXException("XML document is not a Charles session");
            }
        } else if (elementName.equals("transaction")) {
            currentTransaction = new com.solsavo.model.TransactionRecord();

            String statusString;

            // A status is tried first as a ProxyEventStatus constant name and then through
            // parseStatus. If both fail, the first exception is rethrown; a missing attribute sets
            // a null status.
            if ((statusString = attrs.getValue("status")) != null) {
                try {
                    currentTransaction.setStatus(ProxyEventStatus.valueOf(statusString));
                } catch (IllegalArgumentException ex) {
                    try {
                        currentTransaction.setStatus(com.solsavo.model.TransactionRecord.parseStatus(statusString));
                    } catch (IllegalArgumentException ex1) {
                        throw ex;
                    }
                }
            } else {
                currentTransaction.setStatus((ProxyEventStatus)null);
            }

            currentTransaction.setMethod(attrs.getValue("method"));
            currentTransaction.setProtocolVersion(attrs.getValue("protocolVersion"));
            currentTransaction.setProtocol(attrs.getValue("protocol"));
            currentTransaction.setHost(attrs.getValue("host"));
            // Ports, addresses, times and durations are parsed from the raw attribute strings by
            // PcapPacket helpers, and absent attributes are passed to them as null.
            currentTransaction.setPort(PcapPacket.parsePort(attrs.getValue("port")));
            currentTransaction.setActualPort(PcapPacket.parsePort(attrs.getValue("actualPort")));
            currentTransaction.setPath(attrs.getValue("path"));
            currentTransaction.setQuery(attrs.getValue("query"));

            currentTransaction.setRemoteAddress(PcapPacket.parseAddress(attrs.getValue("remoteAddress")));
            currentTransaction.setClientAddress(PcapPacket.parseAddress(attrs.getValue("clientAddress")));

            currentTransaction.setStartTime(PcapPacket.parseDate(attrs.getValue("startTimeMillis")));
            currentTransaction.setDnsDuration(PcapPacket.parseDuration(attrs.getValue("dnsDuration")));
            currentTransaction.setConnectDuration(PcapPacket.parseDuration(attrs.getValue("connectDuration")));
            currentTransaction.setSslDuration(PcapPacket.parseDuration(attrs.getValue("sslDuration")));
            currentTransaction.setRequestBeginTime(PcapPacket.parseDate(attrs.getValue("requestBeginTimeMillis")));
            currentTransaction.setRequestCompleteTime(PcapPacket.parseDate(attrs.getValue("requestTimeMillis")));
            currentTransaction.setResponseBeginTime(PcapPacket.parseDate(attrs.getValue("responseTimeMillis")));
            currentTransaction.setEndTime(PcapPacket.parseDate(attrs.getValue("endTimeMillis")));
        } else if (elementName.equals("request")) {
            // The handshake attribute is optional, but headers and body must be present, since
            // Integer.parseInt and Long.parseLong throw NumberFormatException on null.
            section = 1;
            charset = attrs.getValue("charset");
            String handshakeSizeString;

            if ((handshakeSizeString = attrs.getValue("handshake")) != null) {
                currentTransaction.setRequestHandshakeSize(Integer.parseInt(handshakeSizeString));
            }
            currentTransaction.setRequestHeaderSize(Integer.parseInt(attrs.getValue("headers")));
            currentTransaction.setRequestSize(Long.parseLong(attrs.getValue("body")));
        } else if (elementName.equals("response")) {
            section = 2;
            charset = attrs.getValue("charset");
            String handshakeSizeString;

            if ((handshakeSizeString = attrs.getValue("handshake")) != null) {
                currentTransaction.setResponseHandshakeSize(Integer.parseInt(handshakeSizeString));
            }
            currentTransaction.setResponseHeaderSize(Integer.parseInt(attrs.getValue("headers")));
            currentTransaction.setResponseSize(Long.parseLong(attrs.getValue("body")));
        } else if (elementName.equals("headers")) {
            String protocolVersion;
            // The header collection type follows the transaction's protocol version, or is plain
            // Fields when no version was given.
            headers = (protocolVersion = currentTransaction.getProtocolVersion()) == null ?
                          new Fields() : FieldsFactory.createFields(protocolVersion);
        } else if (elementName.equals("body")) {
            bodyEncoding = attrs.getValue("encoding");
            // Only the exact text true marks the body as decoded; an absent attribute or any other
            // value means false.
            bodyDecoded = "true".equals(attrs.getValue("decoded"));
        } else if (elementName.equals("ssl")) {
            currentTransaction.setSslProtocol(attrs.getValue("protocol"));
            currentTransaction.setCipherSuite(attrs.getValue("cipherSuite"));
        } else if (elementName.equals("alpn")) {
            currentTransaction.setAlpnProtocol(attrs.getValue("protocol"));
        }
    }

    @Override
    public final void onEndElement(@NonNull String elementName, @NonNull String namespaceURI, @NonNull String bodyText) throws SAXException {
        if (elementName.equals("transaction")) {
            session.addTransaction(currentTransaction);
        } else if (elementName.equals("headers")) {
            // Headers go to the side chosen by the enclosing request or response. Before either
            // has appeared, section is 0 and the document is rejected.
            switch (section) {
                case 1:
                    currentTransaction.setRequestHeader(headers);
                    break;
                case 2:
                    currentTransaction.setResponseHeader(headers);
                    break;
                default:
                    throw new SAXException("Headers element occurred outside request or response");
            }

            headers = null;
        } else if (elementName.equals("first-line")) {
            // A first line needs HttpFields. When the current collection is another type,
            // Http2Fields included, its fields are copied into a new HttpFields that replaces it.
            if (!(headers instanceof com.xk72.proxy.http.HttpFields) || headers instanceof Http2Fields) {
                com.xk72.proxy.http.HttpFields newHeaders;
                newHeaders = new com.xk72.proxy.http.HttpFields();
                newHeaders.concat(headers);
                headers = newHeaders;
            }

            ((com.xk72.proxy.http.HttpFields)headers).setFirstLine(bodyText);
        } else if (elementName.equals("header")) {
            // Each header is added when its element closes, after its name and value children have
            // set the pair. Clearing both keeps one header's values from leaking into the next.
            headers.addField(headerName, headerValue);
            headerName = null;
            headerValue = null;
        } else if (elementName.equals("name")) {
            headerName = bodyText;
        } else if (elementName.equals("value")) {
            headerValue = bodyText;
        } else if (elementName.equals("body")) {
            byte[] data;

            // Only base64 is accepted as a body encoding, and any other value raises
            // IllegalArgumentException. With no encoding, the text is turned into bytes using the
            // enclosing section's charset.
            if (bodyEncoding != null) {
                if (bodyEncoding.equals("base64")) {
                    data = java.util.Base64.getDecoder().decode(bodyText);
                } else {
                    throw new IllegalArgumentException("Unsupported body encoding: " + bodyEncoding);
                }
            } else {
                data = ContentTypes.encodeWith(charset, bodyText);
            }

            // The body and its decoded flag go to the request or response side according to
            // section; any other section raises SAXException.
            if (section == 1) {
                currentTransaction.setRequestBody(data);
                currentTransaction.setRequestBodyDecoded(bodyDecoded);
            } else if (section == 2) {
                currentTransaction.setResponseBody(data);
                currentTransaction.setResponseBodyDecoded(bodyDecoded);
            } else {
                throw new SAXException("Headers element occurred outside request or response");
            }
        }
    }

}
