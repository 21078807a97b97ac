/*
 * Rebuilds a RecordedExchange from its JSON form by walking one NullSafeJsonReader token by token
 * and calling the exchange's setters as each known key appears. readTransaction drives the walk,
 * reading each nested object (times, durations, ssl, request, response, webSocket, flows) in its
 * own beginObject/hasNext/endObject loop. It hands headers, bodies, string lists, maps,
 * certificates, TLS extensions and serialized flows to private helpers that advance the same
 * reader. Keys are applied in stream order, so a later key overwrites an earlier one for the same
 * setter, and header parsing depends on protocolVersion having been read before request and
 * response.
 */
package com.solsavo.export;

import com.solsavo.model.Flow;
import com.solsavo.model.RecordedExchange;
import com.google.gson.stream.JsonToken;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyTextDecoder;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.util2.NullSafeJsonReader;

import java.io.ByteArrayInputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Reads transactions from their JSON form.
 */
@Slf4j
public final class TransactionJSONReader {

    /**
     * All reading goes through this one cursor, and every helper advances it. Each step must
     * consume exactly the value it is positioned on, or the caller's next nextName call lands on
     * the wrong token.
     */
    private final @NonNull NullSafeJsonReader reader;

    /**
     * The reader is stored as given and never reset, so each read continues from wherever the
     * cursor currently stands.
     */
    public TransactionJSONReader(@NonNull NullSafeJsonReader reader) {
        this.reader = reader;
    }

    /**
     * Reads a transaction off the given reader. The transaction should be
     * the next element.
     *
     * @param txn the transaction to be populated
     */
    public final void readTransaction(@NonNull RecordedExchange txn) {
        // Expects the cursor on the opening brace of one transaction object and leaves it just
        // past the closing brace, so repeated calls can read consecutive transactions. Keys absent
        // from the JSON are never set, so txn keeps whatever those fields already held.
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            // Each case consumes exactly one value. The default case logs and skips the value so
            // an unrecognised key does not break the rest of the object.
            switch (name) {
                case "method":
                    txn.setMethod(reader.nextStringOrNull());
                    break;
                case "protocolVersion":
                    txn.setProtocolVersion(reader.nextStringOrNull());
                    break;
                case "status": {
                    final String status = reader.nextStringOrNull();
                    if (status != null) {
                        // The text is first tried as a ProxyEventStatus constant name and, failing
                        // that, handed to RecordedExchange.parseStatus. If both reject it, the
                        // exception from valueOf is the one rethrown and the whole read stops.
                        try {
                            txn.setStatus(ProxyEventStatus.valueOf(status));
                        } catch (IllegalArgumentException e) {
                            try {
                                txn.setStatus(RecordedExchange.parseStatus(status));
                            } catch (IllegalArgumentException ex) {
                                throw e;
                            }
                        }
                    } else {
                        // A JSON null clears any status set earlier instead of leaving it
                        // unchanged.
                        txn.setStatus(null);
                    }
                    break;
                }
                case "scheme":
                    txn.setScheme(reader.nextStringOrNull());
                    break;
                case "host":
                    txn.setHost(reader.nextStringOrNull());
                    break;
                case "port":
                    txn.setPort(reader.nextIntOrDefault());
                    break;
                case "actualPort":
                    txn.setActualPort(reader.nextIntOrDefault());
                    break;
                case "path":
                    txn.setPath(reader.nextStringOrNull());
                    break;
                case "query":
                    txn.setQuery(reader.nextStringOrNull());
                    break;
                case "remoteAddress":
                    // parseAddress receives the raw string, which is null when the JSON value is
                    // null.
                    txn.setRemoteAddress(ValueConverter.parseAddress(reader.nextStringOrNull()));
                    break;
                case "clientAddress":
                    txn.setClientAddress(ValueConverter.parseAddress(reader.nextStringOrNull()));
                    break;
                // These three local and client ports are read with nextInt, whereas port and
                // actualPort above use nextIntOrDefault.
                case "clientPort":
                    txn.setClientPort(reader.nextInt());
                    break;
                case "clientLocalPort":
                    txn.setClientLocalPort(reader.nextInt());
                    break;
                case "remoteLocalPort":
                    txn.setRemoteLocalPort(reader.nextInt());
                    break;
                case "tunnel":
                    txn.setTunnel(reader.nextBoolean());
                    break;
                case "keptAlive":
                    txn.setKeptAlive(reader.nextBoolean());
                    break;
                case "clientKeptAlive":
                    txn.setClientKeptAlive(reader.nextBoolean());
                    break;
                // Speeds are consumed so the cursor moves on, but nothing is stored.
                case "speeds":
                    reader.skipValue();
                    break;
                // Every timestamp string, possibly null, is passed to ValueConverter.parseDate.
                // Unknown time keys are logged and skipped.
                case "times": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String timesKey = reader.nextName();
                        switch (timesKey) {
                            case "start":
                                txn.setStartTime(ValueConverter.parseDate(reader.nextStringOrNull()));
                                break;
                            case "requestBegin":
                                txn.setRequestBeginTime(ValueConverter.parseDate(reader.nextStringOrNull()));
                                break;
                            case "requestComplete":
                                txn.setRequestCompleteTime(ValueConverter.parseDate(reader.nextStringOrNull()));
                                break;
                            case "responseBegin":
                                txn.setResponseBeginTime(ValueConverter.parseDate(reader.nextStringOrNull()));
                                break;
                            case "end":
                                txn.setEndTime(ValueConverter.parseDate(reader.nextStringOrNull()));
                                break;
                            default:
                                log.warn("Ignoring times key: {}", timesKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                }
                case "durations": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String durationsKey = reader.nextName();
                        switch (durationsKey) {
                            // These four durations are consumed without a warning but dropped;
                            // only dns, connect and ssl durations reach the exchange.
                            case "total":
                            case "request":
                            case "response":
                            case "latency":
                                reader.skipValue();
                                break;
                            case "dns":
                                txn.setDnsDuration(reader.nextLongOrNull());
                                break;
                            case "connect":
                                txn.setConnectDuration(reader.nextLongOrNull());
                                break;
                            case "ssl":
                                txn.setSslDuration(reader.nextLongOrNull());
                                break;
                            default:
                                log.warn("Ignoring durations key: {}", durationsKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                }
                // The total size is consumed and dropped.
                case "totalSize": {
                    reader.skipValue();
                    break;
                }
                // Each ssl key maps to one setter. The list-valued keys call their factory afresh
                // each time, so client and server lists never share a collection instance.
                case "ssl":
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String sslKey = reader.nextName();
                        switch (sslKey) {
                            case "protocol":
                                txn.setSslProtocol(reader.nextStringOrNull());
                                break;
                            case "cipherSuite":
                                txn.setCipherSuite(reader.nextStringOrNull());
                                break;
                            case "clientCipherSuite":
                                txn.setClientCipherSuite(reader.nextStringOrNull());
                                break;
                            case "clientProposedCipherSuites":
                                txn.setClientProposedCipherSuites(readStringCollection(ArrayList::new));
                                break;
                            case "proposedCipherSuites":
                                txn.setProposedCipherSuites(readStringCollection(ArrayList::new));
                                break;
                            case "proposedSslProtocol":
                                txn.setProposedSslProtocol(reader.nextStringOrNull());
                                break;
                            case "clientSslProtocol":
                                txn.setClientSslProtocol(reader.nextStringOrNull());
                                break;
                            case "clientProposedSslProtocol":
                                txn.setClientProposedSslProtocol(reader.nextStringOrNull());
                                break;
                            case "alpnProtocol":
                                txn.setAlpnProtocol(reader.nextStringOrNull());
                                break;
                            case "clientProposedAlpnProtocols":
                                txn.setClientProposedAlpnProtocols(readStringCollection(ArrayList::new));
                                break;
                            case "proposedAlpnProtocols":
                                txn.setProposedAlpnProtocols(readStringCollection(ArrayList::new));
                                break;
                            // Certificates that fail to parse are dropped one by one in
                            // readCertificates, so the stored list can be shorter than the JSON
                            // array.
                            case "serverCertificates":
                                txn.setServerCertificates(readCertificates(ArrayList::new));
                                break;
                            case "clientCertificates":
                                txn.setClientCertificates(readCertificates(ArrayList::new));
                                break;
                            // Session IDs arrive as base64 text and are stored as raw bytes, or
                            // null for a JSON null.
                            case "sslSessionID":
                                txn.setSslSessionId(readBase64Bytes());
                                break;
                            case "clientSslSessionID":
                                txn.setClientSslSessionId(readBase64Bytes());
                                break;
                            case "proposedSslSessionID":
                                txn.setProposedSslSessionId(readBase64Bytes());
                                break;
                            case "clientProposedSslSessionID":
                                txn.setClientProposedSslSessionId(readBase64Bytes());
                                break;
                            case "clientProposedExtensions":
                                txn.setClientProposedExtensions(readSslExtensions(ArrayList::new));
                                break;
                            case "clientExtensions":
                                txn.setClientExtensions(readSslExtensions(ArrayList::new));
                                break;
                            case "proposedExtensions":
                                txn.setProposedExtensions(readSslExtensions(ArrayList::new));
                                break;
                            case "serverExtensions":
                                txn.setServerExtensions(readSslExtensions(ArrayList::new));
                                break;
                            case "sslAlert":
                                // The int is narrowed to a byte by keeping its low 8 bits, so 40
                                // stays 40 but 300 becomes 44. Values outside -128..127 wrap
                                // around.
                                txn.setSslAlert((byte) reader.nextInt());
                                break;
                            default:
                                log.warn("Ignoring SSL key: {}", sslKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                // Both this top-level alpn object and ssl.alpnProtocol call setAlpnProtocol, so
                // whichever appears later in the stream decides the stored value.
                case "alpn": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String alpnKey = reader.nextName();
                        switch (alpnKey) {
                            case "protocol":
                                txn.setAlpnProtocol(reader.nextStringOrNull());
                                break;
                            default:
                                log.warn("Ignoring ALPN key: {}", alpnKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                }
                // mimeType, charset and contentEncoding are consumed without a warning but not
                // stored. Only sizes, header and body reach the exchange.
                case "request": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String requestKey = reader.nextName();
                        switch (requestKey) {
                            case "mimeType":
                                reader.skipValue();
                                break;
                            case "charset":
                                reader.skipValue();
                                break;
                            case "contentEncoding":
                                reader.skipValue();
                                break;
                            // Handshake and header sizes are read as int, while the body size is
                            // read as long.
                            case "sizes":
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    final String requestSizeKey = reader.nextName();
                                    switch (requestSizeKey) {
                                        case "handshake":
                                            txn.setRequestHandshakeSize(reader.nextInt());
                                            break;
                                        case "headers":
                                            txn.setRequestHeaderSize(reader.nextInt());
                                            break;
                                        case "body":
                                            txn.setRequestSize(reader.nextLong());
                                            break;
                                        default:
                                            log.warn("Ignoring request size key: {}", requestSizeKey);
                                            reader.skipValue();
                                            break;
                                    }
                                }
                                reader.endObject();
                                break;
                            // The header class is chosen from the protocolVersion already stored
                            // on txn. If protocolVersion comes after request in the JSON, it is
                            // still unset here, and plain HttpFields is used even for HTTP/2.0.
                            case "header":
                                txn.setRequestHeader(readHttpFields(txn.getProtocolVersion()));
                                break;
                            // When readBody returns null (neither text nor encoding given), the
                            // existing body and decoded flag are left untouched.
                            case "body": {
                                final BodyContent bodyContent = readBody(reader);
                                if (bodyContent != null) {
                                    txn.setRequestBody(bodyContent.bytes);
                                    txn.setRequestBodyDecoded(bodyContent.binary);
                                }
                                break;
                            }
                            default:
                                log.warn("Ignoring request key: {}", requestKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                }
                // The response object mirrors the request object, but uses the response setters.
                case "response": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String responseKey = reader.nextName();
                        switch (responseKey) {
                            // The status inside the response object is skipped; only the top-level
                            // status key sets the exchange status.
                            case "status":
                                reader.skipValue();
                                break;
                            case "mimeType":
                                reader.skipValue();
                                break;
                            case "charset":
                                reader.skipValue();
                                break;
                            case "contentEncoding":
                                reader.skipValue();
                                break;
                            case "sizes":
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    final String responseSizeKey = reader.nextName();
                                    switch (responseSizeKey) {
                                        case "handshake":
                                            txn.setResponseHandshakeSize(reader.nextInt());
                                            break;
                                        case "headers":
                                            txn.setResponseHeaderSize(reader.nextInt());
                                            break;
                                        case "body":
                                            txn.setResponseSize(reader.nextLong());
                                            break;
                                        default:
                                            log.warn("Ignoring response size key: {}", responseSizeKey);
                                            reader.skipValue();
                                            break;
                                    }
                                }
                                reader.endObject();
                                break;
                            case "header":
                                txn.setResponseHeader(readHttpFields(txn.getProtocolVersion()));
                                break;
                            case "body": {
                                final BodyContent bodyContent = readBody(reader);
                                if (bodyContent != null) {
                                    txn.setResponseBody(bodyContent.bytes);
                                    txn.setResponseBodyDecoded(bodyContent.binary);
                                }
                                break;
                            }
                            default:
                                log.warn("Ignoring response key: {}", responseKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                }
                case "webSocket": {
                    // peek does not consume the token, so exactly one of the two branches reads
                    // the value.
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        // a plain boolean only flags the transaction as a web socket
                        txn.setWebSocket(reader.nextBoolean());
                    } else {
                        // The object form alone marks the exchange as a web socket, even when the
                        // object lists no messages.
                        txn.setWebSocket(true);
                        reader.beginObject();
                        while (reader.hasNext()) {
                            final String webSocketKey = reader.nextName();
                            switch (webSocketKey) {
                                case "messagesSent":
                                    txn.setMessagesSent(reader.nextInt());
                                    break;
                                case "messagesReceived":
                                    txn.setMessagesReceived(reader.nextInt());
                                    break;
                                case "controlFramesSent":
                                    txn.setControlFramesSent(reader.nextInt());
                                    break;
                                case "controlFramesReceived":
                                    txn.setControlFramesReceived(reader.nextInt());
                                    break;
                                case "messagesDropped":
                                    txn.setWebSocketMessagesDropped(reader.nextBoolean());
                                    break;
                                case "messages":
                                    // A new list is built and replaces any message list stored
                                    // earlier.
                                    final List<WebSocketMessage> messages = new ArrayList<>();
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        // These locals are reset for each array element, so a
                                        // value from one message cannot carry into the next.
                                        WebSocketMessage.Source source = null;
                                        Date start = null;
                                        Date end = null;
                                        WebSocketMessage.Type type = null;
                                        byte[] content = null;

                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            final String messageKey = reader.nextName();
                                            switch (messageKey) {
                                                case "source":
                                                    // Source and type must be exact constant names. An
                                                    // unknown name makes valueOf throw
                                                    // IllegalArgumentException, which ends the whole
                                                    // transaction read.
                                                    source = WebSocketMessage.Source.valueOf(reader.nextString());
                                                    break;
                                                case "start":
                                                    start = ValueConverter.parseDate(reader.nextStringOrNull());
                                                    break;
                                                case "end":
                                                    end = ValueConverter.parseDate(reader.nextStringOrNull());
                                                    break;
                                                case "type":
                                                    type = WebSocketMessage.Type.valueOf(reader.nextString());
                                                    break;
                                                case "content":
                                                    content = Base64.getDecoder().decode(reader.nextString());
                                                    break;
                                                default:
                                                    log.warn("Ignoring webSocket message key: {}", messageKey);
                                                    reader.skipValue();
                                                    break;
                                            }
                                        }
                                        reader.endObject();

                                        final WebSocketMessage message;
                                        // A message is kept only when all five parts were present.
                                        // For example, an element lacking end is fully consumed
                                        // but dropped, so the stored list can be shorter than the
                                        // JSON array.
                                        if (source != null && start != null && end != null && type != null && content != null) {
                                            message = new WebSocketMessage(source, start, end, type, content);
                                        } else {
                                            message = null;
                                        }
                                        if (message != null) {
                                            messages.add(message);
                                        }
                                    }
                                    reader.endArray();
                                    txn.setWebSocketMessages(messages);
                                    break;
                                default:
                                    log.warn("Ignoring webSocket key: {}", webSocketKey);
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                    }
                    break;
                }
                // Unlike most string fields here, notes is read with nextString rather than
                // nextStringOrNull.
                case "notes":
                    txn.setNotes(reader.nextString());
                    break;
                case "tags":
                    // Tags go into a HashSet, so duplicates collapse and array order is lost:
                    // ["a","b","a"] stores two tags.
                    txn.setTags(readStringCollection(HashSet::new));
                    break;
                case "connection":
                    // The connection attributes arrive as an array of name/value objects and are
                    // stored as a HashMap.
                    txn.setConnectionAttributes(readStringMap(HashMap::new));
                    break;
                // Both key names feed the same setter; if both appear, the one later in the stream
                // wins.
                case "errorMessage":
                case "exception":
                    txn.setException(reader.nextStringOrNull());
                    break;
                // Each flow is a base64 Java-serialized Flow. A null value, or one that
                // deserialize turns into null, leaves the exchange's existing flow in place
                // instead of clearing it.
                case "flows": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String flowKey = reader.nextName();
                        switch (flowKey) {
                            case "request": {
                                final String encoded = reader.nextStringOrNull();
                                // deserialize accepts only the Flow class itself, so any other
                                // class in the stream makes it return null.
                                final Flow requestFlow = deserialize(encoded, Flow.class);
                                if (requestFlow != null) {
                                    txn.setRequestFlow(requestFlow);
                                }
                                break;
                            }
                            case "response": {
                                final String encoded = reader.nextStringOrNull();
                                final Flow responseFlow = deserialize(encoded, Flow.class);
                                if (responseFlow != null) {
                                    txn.setResponseFlow(responseFlow);
                                }
                                break;
                            }
                            default:
                                log.warn("Ignoring flow key: {}", flowKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                }
                // Unknown top-level keys are logged and their whole value, however nested, is
                // skipped in one call.
                default:
                    log.warn("Ignoring transaction key: {}", name);
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    /**
     * Only the exact string HTTP/2.0 selects Http2Fields; null or any other version, such as
     * HTTP/1.1, gets HttpFields. Expects an object holding firstLine and a headers array.
     */
    private HttpFields readHttpFields(String protocolVersion) {
        final HttpFields httpFields;
        if ("HTTP/2.0".equals(protocolVersion)) {
            httpFields = new Http2Fields();
        } else {
            httpFields = new HttpFields();
        }

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "firstLine":
                    httpFields.setFirstLine(reader.nextStringOrNull());
                    break;
                case "headers":
                    // Each array element is one name/value object, and readHeaderLine adds them to
                    // the fields in array order.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        readHeaderLine(httpFields);
                    }
                    reader.endArray();
                    break;
                default:
                    log.warn("Ignoring header key: " + name);
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return httpFields;
    }

    /**
     * Name and value are buffered until the object closes, so their order inside the entry does
     * not matter. An entry without a name is consumed but not added.
     */
    private void readHeaderLine(Fields httpFields) {
        String fieldName = null, fieldValue = null;

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "name":
                    fieldName = reader.nextStringOrNull();
                    break;
                case "value":
                    fieldValue = reader.nextStringOrNull();
                    break;
                default:
                    log.warn("Ignoring header line key: " + name);
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        if (fieldName != null) {  // value is allowed to be null
            httpFields.addField(fieldName, fieldValue);
        }
    }

    /**
     * readBody is static and takes its reader as a parameter, but its callers pass the same shared
     * cursor. All keys are collected first, so their order inside the body object does not matter.
     */
    private static BodyContent readBody(NullSafeJsonReader reader) {
        String text = null;
        String charset = null;
        String encoding = null;
        String encoded = null;
        boolean binary = false;

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "text":
                    text = reader.nextStringOrNull();
                    break;
                case "charset":
                    charset = reader.nextStringOrNull();
                    break;
                case "encoding":
                    encoding = reader.nextStringOrNull();
                    break;
                case "encoded":
                    encoded = reader.nextStringOrNull();
                    break;
                case "decoded":
                    // The decoded flag travels out as BodyContent.binary and ends up in
                    // setRequestBodyDecoded or setResponseBodyDecoded.
                    binary = reader.nextBoolean();
                    break;
                default:
                    log.warn("Ignoring header key: " + name);
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // Text takes precedence over encoding: when both are present, the encoded payload is
        // ignored. Text is converted to bytes by BodyTextDecoder using the recorded charset, which
        // may be null.
        if (text != null) {
            return new BodyContent(BodyTextDecoder.decode(charset, text), binary);
        } else if (encoding != null) {
            // base64 is the only accepted encoding. Any other value throws IllegalStateException,
            // which ends the whole transaction read.
            if ("base64".equals(encoding)) {
                return new BodyContent(Base64.getDecoder().decode(encoded), binary);
            } else {
                throw new IllegalStateException("Unsupported body encoding: " + encoding);
            }
        } else {
            // With neither text nor encoding present, null tells the caller there is no body to
            // set.
            return null;
        }
    }

    /**
     * Deserializes the string that was previously base64 encoded serialization.
     *
     * @param encoded    the encoded serialization
     * @param targetType the expected instance
     * @param <T>        the type argument
     * @return the instance, or {@code null} if the class is unknown or the object was not an instance
     */
    @SneakyThrows
    private static @Nullable <T extends Serializable> T deserialize(String encoded, Class<T> targetType) {
        // A null input returns null before any stream is opened.
        if (encoded == null) {
            return null;
        }
        // The base64 text is decoded to bytes and read as a Java serialization stream, and
        // try-with-resources closes it on every path. IOExceptions from reading the stream are
        // rethrown unchecked by @SneakyThrows instead of becoming null.
        try (ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)))) {
            // only the expected class is read; the filter refuses any other before an object of it is made
            objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(targetType.getName() + ";!*"));
            try {
                // Class.cast is checked at runtime, so an object of the wrong type raises
                // ClassCastException, which is caught below instead of failing later at the
                // caller.
                return targetType.cast(objectInputStream.readObject());
            } catch (ClassNotFoundException | ClassCastException | InvalidClassException e) {
                // CNFE if class isn't in the classpath
                // InvalidClassException if it was not the expected class
                log.warn("Failed to deserialize when expecting {}", targetType.getName(), e);
                return null;
            }
        }
    }

    /**
     * Reads in a JSON array of strings, that will be returned in a collection newly created by the given factory.
     *
     * @param factory the collection factory
     * @param <T>     the collection type
     * @return the collection, or {@code null} if the value is a JSON null
     */
    private <@NonNull T extends Collection<String>> @Nullable T readStringCollection(Supplier<T> factory) {
        // A JSON null is consumed so the cursor moves past it, and the method returns null rather
        // than an empty collection.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        // Elements read as null are added as null. With a Set factory, duplicate strings collapse
        // into one entry.
        @NonNull final T strings = factory.get();
        reader.beginArray();
        while (reader.hasNext()) {
            strings.add(reader.nextStringOrNull());
        }
        reader.endArray();
        return strings;
    }

    /**
     * Reads in a JSON array of name/value objects into a map newly created by the given factory.
     */
    private <M extends Map<String, String>> @Nullable M readStringMap(Supplier<M> factory) {
        // A JSON null is consumed and yields null. Otherwise each array element is an object with
        // name and value in any order, and any other keys are skipped without a warning.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        @NonNull final M map = factory.get();
        reader.beginArray();
        while (reader.hasNext()) {
            String entryName = null;
            String entryValue = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "name":
                        entryName = reader.nextStringOrNull();
                        break;
                    case "value":
                        entryValue = reader.nextStringOrNull();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // Later entries overwrite earlier ones with the same name:
            // [{name:a,value:1},{name:a,value:2}] maps a to 2. An entry without a name is stored
            // under a null key.
            map.put(entryName, entryValue);
        }
        reader.endArray();
        return map;
    }

    /**
     * Each array element is an object holding a CertificateFactory type name, such as X.509, and
     * the base64 encoded certificate bytes. A JSON null is consumed and yields null.
     */
    private <C extends Collection<@NonNull Certificate>> @Nullable C readCertificates(Supplier<C> factory) {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        @NonNull final C certs = factory.get();
        reader.beginArray();
        while (reader.hasNext()) {
            // The try covers a single element, so a certificate that fails to parse is logged and
            // skipped while the remaining elements are still read.
            try {
                String type = null;
                byte[] encoded = null;
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "type":
                            type = reader.nextString();
                            break;
                        case "encoded":
                            encoded = Base64.getDecoder().decode(reader.nextString());
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                // The object is closed before the certificate is built. If getInstance or
                // generateCertificate then throws, the cursor already sits at the next element and
                // the loop stays aligned.
                reader.endObject();

                final Certificate cert;
                // An element missing either type or encoded is consumed and silently dropped.
                if (type != null && encoded != null) {
                    cert = CertificateFactory.getInstance(type).generateCertificate(new ByteArrayInputStream(encoded));
                } else {
                    cert = null;
                }
                if (cert != null) {
                    certs.add(cert);
                }
            } catch (CertificateException e) {
                log.warn("Failed to read encoded certificate", e);
            }
        }
        reader.endArray();
        return certs;
    }

    /**
     * A JSON null is consumed and yields null. Incomplete entries come back from readSslExtension
     * as null and are left out, so the result can be shorter than the JSON array.
     */
    private <C extends Collection<SSLExtension>> @Nullable C readSslExtensions(Supplier<C> factory) {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        @NonNull final C sslExtensions = factory.get();
        reader.beginArray();
        while (reader.hasNext()) {
            final SSLExtension extension = readSslExtension();
            if (extension != null) {
                sslExtensions.add(extension);
            }
        }
        reader.endArray();
        return sslExtensions;
    }

    /**
     * Type is boxed so a missing type can be told apart from type 0. Other keys are skipped
     * without a warning.
     */
    private @Nullable SSLExtension readSslExtension() {
        Integer type = null;
        byte[] data = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "type":
                    type = reader.nextInt();
                    break;
                case "data":
                    data = Base64.getDecoder().decode(reader.nextString());
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Both parts must be present. An entry with only data, or only type, is consumed and
        // yields null.
        if (type != null && data != null) {
            return new SSLExtension(type, data);
        }
        return null;
    }

    /**
     * Reads one string value; a JSON null yields null. Otherwise the text is decoded with the
     * standard base64 alphabet, so "AQI=" gives the two bytes 1 and 2.
     */
    private byte @Nullable [] readBase64Bytes() {
        final String base64ForBytes = reader.nextStringOrNull();
        if (base64ForBytes == null) {
            return null;
        }

        return Base64.getDecoder().decode(base64ForBytes);
    }

}
