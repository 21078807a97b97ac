/*
 * Reads one exported transaction from a JSON stream and copies its values into a
 * TransactionRecord. readTransaction walks the top-level object and sends each key either to a
 * setter or to a nested loop for times, durations, SSL, request, response, WebSocket, connection
 * and flows. The private helpers each consume exactly one JSON value from the same reader, so
 * every branch must leave the cursor just past the value it was handed. Unknown keys are logged
 * and skipped rather than failing the read. The caller must place the reader at the start of a
 * transaction object, and afterwards the reader sits just after that object's closing brace.
 */
package com.solsavo.export;

import com.solsavo.model.Flow;
import com.solsavo.model.TransactionRecord;
import com.google.gson.stream.JsonToken;
import com.xk72.io.NullableJsonReader;
import com.xk72.proxy.Fields;
import com.xk72.proxy.HttpFieldsFactory;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.ContentTypeUtils;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.proxy.websocket.WebSocketMessage.Type;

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

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance is bound to one reader, and every method except readBody advances that shared
 * cursor, so calls on one instance must run one at a time and in stream order.
 */
public final class TransactionJSONReader {

    /**
     * Used to warn about ignored keys and about flows or certificates that fail to decode, so that
     * such data is dropped instead of aborting the whole read.
     */
    private static final Logger logger = LoggerFactory.getLogger(TransactionJSONReader.class);

    /**
     * The shared JSON cursor that all instance helpers read from; it is never reset, so each
     * helper relies on the previous one having consumed exactly its own value.
     */
    private final @NonNull NullableJsonReader reader;

    /**
     * Only stores the reader; nothing is consumed until readTransaction is called.
     */
    public TransactionJSONReader(@NonNull NullableJsonReader reader) {
        this.reader = reader;
    }

    @SneakyThrows
    public final void readTransaction(@NonNull TransactionRecord tx) {
        reader.beginObject();
        while (reader.hasNext()) {
            final String key = reader.nextName();
            switch (key) {
                case "status":
                    // The status is first tried as a ProxyEventStatus constant name; only if that
                    // throws is it tried as a label.
                    final String status = reader.nextStringOrNull();
                    if (status != null) {
                        try {
                            tx.setStatus(ProxyEventStatus.valueOf(status));
                        } catch (final IllegalArgumentException iae) {
                            // fall back to the label form, rethrowing the original error if that fails too
                            try {
                                tx.setStatus(TransactionRecord.statusFromLabel(status));
                            } catch (final IllegalArgumentException iae2) {
                                // Rethrowing the first error reports the constant-name failure,
                                // and because nothing here catches it, an unrecognised status
                                // aborts the whole transaction read.
                                throw iae;
                            }
                        }
                    } else {
                        // A JSON null clears any status already held by tx instead of leaving it
                        // unchanged.
                        tx.setStatus((ProxyEventStatus) null);
                    }
                    break;

                case "method":
                    tx.setMethod(reader.nextStringOrNull());
                    break;

                case "protocolVersion":
                    tx.setProtocolVersion(reader.nextStringOrNull());
                    break;

                case "scheme":
                    // The JSON key "scheme" is stored through setProtocol; the names differ
                    // between the export format and the record.
                    tx.setProtocol(reader.nextStringOrNull());
                    break;

                case "host":
                    tx.setHost(reader.nextStringOrNull());
                    break;

                case "port":
                    tx.setPort(reader.nextIntOrMinusOne());
                    break;

                case "actualPort":
                    tx.setActualPort(reader.nextIntOrMinusOne());
                    break;

                case "path":
                    tx.setPath(reader.nextStringOrNull());
                    break;

                case "query":
                    tx.setQuery(reader.nextStringOrNull());
                    break;

                case "remoteAddress":
                    // The address string is passed through ExportValues.resolveAddress before it
                    // is stored; the same happens for clientAddress below.
                    tx.setRemoteAddress(ExportValues.resolveAddress(reader.nextStringOrNull()));
                    break;

                case "clientAddress":
                    tx.setClientAddress(ExportValues.resolveAddress(reader.nextStringOrNull()));
                    break;

                case "clientPort":
                    tx.setClientPort(reader.nextInt());
                    break;

                case "clientLocalPort":
                    tx.setClientLocalPort(reader.nextInt());
                    break;

                case "remoteLocalPort":
                    tx.setRemoteLocalPort(reader.nextInt());
                    break;

                case "times":
                    // Each time value is a string handed to ExportValues.parseDate; sub-keys
                    // outside the five known ones are logged and skipped, so the object can carry
                    // extra entries.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String timesKey = reader.nextName();
                        switch (timesKey) {
                            case "start":
                                tx.setStartTime(ExportValues.parseDate(reader.nextStringOrNull()));
                                break;

                            case "requestBegin":
                                tx.setRequestBeginTime(ExportValues.parseDate(reader.nextStringOrNull()));
                                break;

                            case "requestComplete":
                                tx.setRequestCompleteTime(ExportValues.parseDate(reader.nextStringOrNull()));
                                break;

                            case "responseBegin":
                                tx.setResponseBeginTime(ExportValues.parseDate(reader.nextStringOrNull()));
                                break;

                            case "end":
                                tx.setEndTime(ExportValues.parseDate(reader.nextStringOrNull()));
                                break;

                            default:
                                logger.warn("Ignoring times key: {}", timesKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;

                case "durations":
                    // Only the dns, connect and ssl durations are stored.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String durationsKey = reader.nextName();
                        switch (durationsKey) {
                            case "dns":
                                tx.setDnsDuration(reader.nextLongOrNull());
                                break;

                            case "connect":
                                tx.setConnectDuration(reader.nextLongOrNull());
                                break;

                            case "ssl":
                                tx.setSslDuration(reader.nextLongOrNull());
                                break;

                            // These four durations are consumed without being stored and, unlike
                            // unknown keys, without a warning.
                            case "total":
                            case "latency":
                            case "request":
                            case "response":
                                reader.skipValue();
                                break;

                            default:
                                logger.warn("Ignoring durations key: {}", durationsKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;

                case "speeds":
                    // skipValue consumes the whole value, including any nested object or array, so
                    // speeds and totalSize are dropped whatever their shape.
                    reader.skipValue();
                    break;

                case "totalSize":
                    reader.skipValue();
                    break;

                case "ssl":
                    // Inside the SSL object, list-valued keys go through readStrings,
                    // readCertificates or readExtensions; each of these returns null for a JSON
                    // null and otherwise a fresh ArrayList.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String sslKey = reader.nextName();
                        switch (sslKey) {
                            case "protocol":
                                tx.setSslProtocol(reader.nextStringOrNull());
                                break;

                            case "cipherSuite":
                                tx.setCipherSuite(reader.nextStringOrNull());
                                break;

                            case "clientCipherSuite":
                                tx.setClientCipherSuite(reader.nextStringOrNull());
                                break;

                            case "clientProposedCipherSuites":
                                tx.setClientProposedCipherSuites(readStrings(ArrayList::new));
                                break;

                            case "proposedCipherSuites":
                                tx.setProposedCipherSuites(readStrings(ArrayList::new));
                                break;

                            case "proposedSslProtocol":
                                tx.setProposedSslProtocol(reader.nextStringOrNull());
                                break;

                            case "clientSslProtocol":
                                tx.setClientSslProtocol(reader.nextStringOrNull());
                                break;

                            case "clientProposedSslProtocol":
                                tx.setClientProposedSslProtocol(reader.nextStringOrNull());
                                break;

                            case "alpnProtocol":
                                // The ALPN protocol is also set by the top-level "alpn" object, so
                                // whichever of the two appears later in the input wins.
                                tx.setAlpnProtocol(reader.nextStringOrNull());
                                break;

                            case "clientProposedAlpnProtocols":
                                tx.setClientProposedAlpnProtocols(readStrings(ArrayList::new));
                                break;

                            case "proposedAlpnProtocols":
                                tx.setProposedAlpnProtocols(readStrings(ArrayList::new));
                                break;

                            case "serverCertificates":
                                tx.setServerCertificates(readCertificates(ArrayList::new));
                                break;

                            case "clientCertificates":
                                tx.setClientCertificates(readCertificates(ArrayList::new));
                                break;

                            case "sslSessionID":
                                tx.setSslSessionId(readBytes());
                                break;

                            case "clientSslSessionID":
                                tx.setClientSslSessionId(readBytes());
                                break;

                            case "proposedSslSessionID":
                                tx.setProposedSslSessionId(readBytes());
                                break;

                            case "clientProposedSslSessionID":
                                tx.setClientProposedSslSessionId(readBytes());
                                break;

                            case "clientProposedExtensions":
                                tx.setClientProposedExtensions(readExtensions(ArrayList::new));
                                break;

                            case "clientExtensions":
                                tx.setClientExtensions(readExtensions(ArrayList::new));
                                break;

                            case "proposedExtensions":
                                tx.setProposedExtensions(readExtensions(ArrayList::new));
                                break;

                            case "serverExtensions":
                                tx.setServerExtensions(readExtensions(ArrayList::new));
                                break;

                            case "sslAlert":
                                // The int is narrowed to a byte, so values outside -128..127 wrap;
                                // for example 200 becomes 200 - 256 = -56.
                                tx.setSslAlert((byte) reader.nextInt());
                                break;

                            default:
                                logger.warn("Ignoring SSL key: {}", sslKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;

                case "alpn":
                    // A separate object that carries only the ALPN protocol; it writes the same
                    // field as "ssl.alpnProtocol" above.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String alpnKey = reader.nextName();
                        switch (alpnKey) {
                            case "protocol":
                                tx.setAlpnProtocol(reader.nextStringOrNull());
                                break;

                            default:
                                logger.warn("Ignoring ALPN key: {}", alpnKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;

                case "request":
                    // The request object holds sizes, header and body; its descriptive
                    // content-type keys are consumed but not stored.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String requestKey = reader.nextName();
                        switch (requestKey) {
                            case "sizes":
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    final String requestSizesKey = reader.nextName();
                                    switch (requestSizesKey) {
                                        case "headers":
                                            // The header and handshake sizes are read as int and
                                            // the body size as long, matching the setters'
                                            // parameter types.
                                            tx.setRequestHeaderSize(reader.nextInt());
                                            break;

                                        case "body":
                                            tx.setRequestSize(reader.nextLong());
                                            break;

                                        case "handshake":
                                            tx.setRequestHandshakeSize(reader.nextInt());
                                            break;

                                        default:
                                            logger.warn("Ignoring request size key: {}", requestSizesKey);
                                            reader.skipValue();
                                            break;
                                    }
                                }
                                reader.endObject();
                                break;

                            case "mimeType":
                            case "charset":
                            case "contentEncoding":
                                reader.skipValue();
                                break;

                            case "header":
                                // The header kind depends on the protocol version read earlier, as
                                // noted on readTransaction.
                                tx.setRequestHeader(readHttpFields(tx.getProtocolVersion()));
                                break;

                            case "body":
                                // readBody returns null when the body object has neither text nor
                                // an encoding; in that case the request body and its decoded flag
                                // in tx are left unchanged.
                                final EncodedBody requestEncodedBody = readBody(reader);
                                if (requestEncodedBody != null) {
                                    tx.setRequestBody(requestEncodedBody.data);
                                    tx.setRequestBodyDecoded(requestEncodedBody.decoded);
                                }
                                break;

                            default:
                                logger.warn("Ignoring request key: {}", requestKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;

                case "response":
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String responseKey = reader.nextName();
                        switch (responseKey) {
                            // The response status is skipped here; only the top-level "status" key
                            // sets the record's status.
                            case "status":
                            case "mimeType":
                            case "charset":
                            case "contentEncoding":
                                reader.skipValue();
                                break;

                            case "sizes":
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    final String responseSizesKey = reader.nextName();
                                    switch (responseSizesKey) {
                                        case "headers":
                                            tx.setResponseHeaderSize(reader.nextInt());
                                            break;

                                        case "body":
                                            tx.setResponseSize(reader.nextLong());
                                            break;

                                        case "handshake":
                                            tx.setResponseHandshakeSize(reader.nextInt());
                                            break;

                                        default:
                                            logger.warn("Ignoring response size key: {}", responseSizesKey);
                                            reader.skipValue();
                                            break;
                                    }
                                }
                                reader.endObject();
                                break;

                            case "header":
                                // Built the same way as the request header, so it also depends on
                                // protocolVersion having been read first.
                                tx.setResponseHeader(readHttpFields(tx.getProtocolVersion()));
                                break;

                            case "body":
                                // As for the request, a null result leaves the response body
                                // fields untouched.
                                final EncodedBody responseEncodedBody = readBody(reader);
                                if (responseEncodedBody != null) {
                                    tx.setResponseBody(responseEncodedBody.data);
                                    tx.setResponseBodyDecoded(responseEncodedBody.decoded);
                                }
                                break;

                            default:
                                logger.warn("Ignoring response key: {}", responseKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;

                case "tunnel":
                    tx.setTunnel(reader.nextBoolean());
                    break;

                case "keptAlive":
                    tx.setKeptAlive(reader.nextBoolean());
                    break;

                case "clientKeptAlive":
                    tx.setClientKeptAlive(reader.nextBoolean());
                    break;

                case "webSocket":
                    // either a plain flag or an object with the WebSocket details
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        // In the boolean form only the flag is set; message counts and messages
                        // stay as they were.
                        tx.setWebSocket(reader.nextBoolean());
                    } else {
                        // The object form implies a WebSocket connection, so the flag is set
                        // before the details are read.
                        tx.setWebSocket(true);
                        reader.beginObject();
                        while (reader.hasNext()) {
                            final String webSocketKey = reader.nextName();
                            switch (webSocketKey) {
                                case "messagesSent":
                                    tx.setMessagesSent(reader.nextInt());
                                    break;

                                case "messagesReceived":
                                    tx.setMessagesReceived(reader.nextInt());
                                    break;

                                case "controlFramesSent":
                                    tx.setControlFramesSent(reader.nextInt());
                                    break;

                                case "controlFramesReceived":
                                    tx.setControlFramesReceived(reader.nextInt());
                                    break;

                                case "messagesDropped":
                                    tx.setWebSocketMessagesDropped(reader.nextBoolean());
                                    break;

                                case "messages":
                                    // Each array element is one message object; the values read
                                    // from it are kept in locals until the object closes, because
                                    // keys may come in any order.
                                    final List<WebSocketMessage> messages = new ArrayList<>();
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        WebSocketMessage.Source source = null;
                                        Date start = null;
                                        Date end = null;
                                        Type type = null;
                                        byte[] content = null;
                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            final String key1 = reader.nextName();
                                            switch (key1) {
                                                case "source":
                                                    // valueOf throws IllegalArgumentException on an
                                                    // unknown name; nothing catches it, so an unknown
                                                    // source or type aborts the whole read.
                                                    source = WebSocketMessage.Source.valueOf(reader.nextString());
                                                    break;

                                                case "start":
                                                    start = ExportValues.parseDate(reader.nextStringOrNull());
                                                    break;

                                                case "end":
                                                    end = ExportValues.parseDate(reader.nextStringOrNull());
                                                    break;

                                                case "type":
                                                    type = Type.valueOf(reader.nextString());
                                                    break;

                                                case "content":
                                                    // Message content is Base64 text in the JSON and is
                                                    // stored as raw bytes.
                                                    content = Base64.getDecoder().decode(reader.nextString());
                                                    break;

                                                default:
                                                    logger.warn("Ignoring webSocket message key: {}", key1);
                                                    reader.skipValue();
                                                    break;
                                            }
                                        }
                                        reader.endObject();
                                        // A message is built only when all five values were
                                        // present; an incomplete message is dropped without a
                                        // warning.
                                        final WebSocketMessage message
                                            = (source != null && start != null && end != null && type != null && content != null)
                                            ? new WebSocketMessage(source, start, end, type, content)
                                            : null;
                                        if (message != null) {
                                            messages.add(message);
                                        }
                                    }
                                    reader.endArray();
                                    // The collected list replaces any earlier messages in tx; an
                                    // empty JSON array yields an empty list, not null.
                                    tx.setWebSocketMessages(messages);
                                    break;

                                default:
                                    logger.warn("Ignoring webSocket key: {}", webSocketKey);
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                    }
                    break;

                case "errorMessage":
                // Both keys feed the same error message setter, so if both appear the later one
                // wins.
                case "exception":
                    tx.setErrorMessage(reader.nextStringOrNull());
                    break;

                case "notes":
                    tx.setNotes(reader.nextString());
                    break;

                case "tags":
                    // Tags are collected into a HashSet, so duplicates collapse; for example
                    // ["a","a","b"] stores two tags. A JSON null stores null.
                    tx.setConnectionTags(readStrings(HashSet::new));
                    break;

                case "connection":
                    // The anonymous Supplier is called at once with get(), so the map is built
                    // inline while @SneakyThrows covers the reader's checked exceptions.
                    tx.setConnectionAttributes(new Supplier<Map<String, String>>(){
                        @SneakyThrows
                        @Override
                        public Map<String, String> get() {
                            final Map<String, String> map;
                            // A JSON null stores a null map, as opposed to an empty array, which
                            // stores an empty map.
                            if (reader.peek() == JsonToken.NULL) {
                                map = null;
                            } else {
                                map = new HashMap<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    String name = null;
                                    String value = null;
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        final String key1 = reader.nextName();
                                        switch (key1) {
                                            case "name":
                                                name = reader.nextStringOrNull();
                                                break;

                                            case "value":
                                                value = reader.nextStringOrNull();
                                                break;

                                            default:
                                                reader.skipValue();
                                                break;
                                        }
                                    }
                                    reader.endObject();
                                    // Later pairs overwrite earlier ones with the same name, so
                                    // [{"name":"a","value":"1"},{"name":"a","value":"2"}] gives
                                    // a=2; a pair without a name is stored under the null key,
                                    // which HashMap allows.
                                    map.put(name, value);
                                }
                                reader.endArray();
                            }
                            return map;
                        }
                    }.get());
                    break;

                case "flows":
                    // Each flow is a Base64 string of a serialized Flow that deserialize turns
                    // back into an object.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String flowKey = reader.nextName();
                        switch (flowKey) {
                            case "request":
                                final Flow requestFlow = deserialize(reader.nextStringOrNull(), Flow.class);
                                // deserialize returns null for a JSON null or for a rejected or
                                // unreadable class, and in that case the flow already in tx is
                                // kept.
                                if (requestFlow != null) {
                                    tx.setRequestFlow(requestFlow);
                                }
                                break;

                            case "response":
                                final Flow responseFlow = deserialize(reader.nextStringOrNull(), Flow.class);
                                if (responseFlow != null) {
                                    tx.setResponseFlow(responseFlow);
                                }
                                break;

                            default:
                                logger.warn("Ignoring flow key: {}", flowKey);
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;

                default:
                    logger.warn("Ignoring transaction key: {}", key);
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    @SneakyThrows
    private HttpFields readHttpFields(final String protocolVersion) {
        final HttpFields header = HttpFieldsFactory.forProtocol(protocolVersion);
        reader.beginObject();
        while (reader.hasNext()) {
            final String key = reader.nextName();
            switch (key) {
                case "firstLine":
                    header.setFirstLine(reader.nextStringOrNull());
                    break;

                case "headers":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        readHeaderLine(header);
                    }
                    reader.endArray();
                    break;

                default:
                    logger.warn("Ignoring header key: " + key);
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return header;
    }

    @SneakyThrows
    private void readHeaderLine(final Fields header) {
        String name = null;
        String value = null;
        reader.beginObject();
        while (reader.hasNext()) {
            final String key = reader.nextName();
            switch (key) {
                case "name":
                    name = reader.nextStringOrNull();
                    break;

                case "value":
                    value = reader.nextStringOrNull();
                    break;

                default:
                    logger.warn("Ignoring header line key: " + key);
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        if (name != null) {
            header.addField(name, value);
        }
    }

    @SneakyThrows
    private static EncodedBody readBody(final NullableJsonReader reader) {
        boolean decoded = false;
        String encoding = null;
        String encoded = null;
        String charset = null;
        String text = null;
        reader.beginObject();
        while (reader.hasNext()) {
            final String key = reader.nextName();
            switch (key) {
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
                    decoded = reader.nextBoolean();
                    break;

                default:
                    logger.warn("Ignoring header key: " + key);
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        if (text != null) {
            return new EncodedBody(ContentTypeUtils.encodeText(charset, text), decoded);
        }

        if (encoding != null) {
            if ("base64".equals(encoding)) {
                return new EncodedBody(Base64.getDecoder().decode(encoded), decoded);
            } else {
                throw new IllegalStateException("Unsupported body encoding: " + encoding);
            }
        }

        return null;
    }

    @SneakyThrows
    private static <T extends Serializable> @Nullable T deserialize(final String source, final Class<T> clazz) {
        if (source == null) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(source)))) {
            // only the expected class is read; the filter refuses any other before an object of it is made
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(clazz.getName() + ";!*"));
            // cast checks the object against clazz, so a wrong type becomes a ClassCastException
            // that is handled below.
            return clazz.cast(ois.readObject());
        } catch (ClassNotFoundException | ClassCastException | InvalidClassException ex) {
            logger.warn("Failed to deserialize when expecting {}", clazz.getName(), ex);
            return null;
        }
    }

    @SneakyThrows
    private <@NonNull T extends Collection<String>> @Nullable T readStrings(final Supplier<T> supplier) {
        final T values;
        if (reader.peek() == JsonToken.NULL) {
            values = null;
        } else {
            values = supplier.get();
            reader.beginArray();
            while (reader.hasNext()) {
                values.add(reader.nextStringOrNull());
            }
            reader.endArray();
        }
        return values;
    }

    @SneakyThrows
    private <C extends Collection<@NonNull Certificate>> @Nullable C readCertificates(final Supplier<C> supplier) {
        final C certificates;
        if (reader.peek() == JsonToken.NULL) {
            certificates = null;
        } else {
            certificates = supplier.get();
            reader.beginArray();
            while (reader.hasNext()) {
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
                    reader.endObject();
                    Certificate certificate = type != null && encoded != null
                        ? CertificateFactory
                            .getInstance(type)
                            .generateCertificate(new ByteArrayInputStream(encoded))
                        : null;
                    if (certificate != null) {
                        certificates.add(certificate);
                    }
                } catch (final CertificateException ex) {
                    logger.warn("Failed to read encoded certificate", ex);
                }
            }
            reader.endArray();
        }
        return certificates;
    }

    @SneakyThrows
    private <C extends Collection<SSLExtension>> @Nullable C readExtensions(final Supplier<C> supplier) {
        final C extensions;
        if (reader.peek() == JsonToken.NULL) {
            extensions = null;
        } else {
            extensions = supplier.get();
            reader.beginArray();
            while (reader.hasNext()) {
                final SSLExtension extension = readExtension();
                if (extension != null) {
                    extensions.add(extension);
                }
            }
            reader.endArray();
        }
        return extensions;
    }

    @SneakyThrows
    private @Nullable SSLExtension readExtension() {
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
        return type != null && data != null
            ? new SSLExtension(type, data)
            : null;
    }

    @SneakyThrows
    private byte @Nullable [] readBytes() {
        final String encoded = reader.nextStringOrNull();
        if (encoded == null) {
            return null;
        }
        return Base64.getDecoder().decode(encoded);
    }

}
