/*
 * Turns each recorded exchange into one JSON object on a Gson JsonWriter. The object covers
 * connection data, timestamps, durations, throughputs, TLS, ALPN and WebSocket details, and
 * request and response headers and bodies. Two switches, set before writing, shape the output:
 * disableBodies drops body objects, and enableVerbose adds TLS negotiation detail, WebSocket
 * messages, tags, connection attributes and serialized flows. writeTransaction drives the whole
 * layout through private helpers, most of which omit their key when the value is null. The caller
 * places successive objects, for example inside an array it opened itself.
 */
package com.solsavo.export;

import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionTimings;
import com.google.gson.stream.JsonWriter;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyTextDecoder;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@Slf4j
public final class TransactionJSONWriter implements Closeable, Flushable {
    /**
     * Shared by every call. Each writeTransaction must start where the JsonWriter accepts a value.
     */
    private final JsonWriter writer;
    /**
     * Read at both body writes in writeTransaction. No method sets it back to true.
     */
    private boolean bodiesEnabled = true;
    /**
     * Checked at each optional block: TLS detail, WebSocket messages, tags, connection attributes
     * and flows.
     */
    private boolean verbose = false;

    public TransactionJSONWriter(final JsonWriter writer) {
        this.writer = writer;
    }

    /**
     * Returns this so it can be chained after construction. It affects every later
     * writeTransaction call.
     */
    public final TransactionJSONWriter disableBodies() {
        bodiesEnabled = false;

        return this;
    }

    public final TransactionJSONWriter enableVerbose() {
        verbose = true;

        return this;
    }

    /**
     * Keys follow a fixed order. Sentinel numbers are left out rather than written: port -1,
     * client and local ports of 0 or less, HTTP status 0, and handshake sizes of 0 or less. Null
     * Boolean flags are left out too, while null strings such as method or host go straight to
     * value, so the JsonWriter's own settings decide how they appear.
     */
    public final void writeTransaction(final RecordedExchange transaction) throws IOException {
        writer.beginObject();
        // The enum is written by name. When it is null, a null is passed to value instead of
        // skipping the key.
        writer.name("status").value(transaction.getStatus() != null ? transaction.getStatus().name() : null);
        writer.name("method").value(transaction.getMethod());
        writer.name("protocolVersion").value(transaction.getProtocolVersion());
        writer.name("scheme").value(transaction.getProtocol());
        writer.name("host").value(transaction.getHost());
        // Only -1 is treated as unset. Zero or any other port is written, while actualPort is
        // always written.
        if (transaction.getPort() != -1) {
            writer.name("port").value(transaction.getPort());
        }
        writer.name("actualPort").value(transaction.getActualPort());
        writer.name("path").value(transaction.getPath());
        writer.name("query").value(transaction.getQuery());
        writer.name("tunnel").value(transaction.isTunnel());
        // Null means unknown, so readers must treat a missing key differently from false.
        if (transaction.getKeptAlive() != null) {
            writer.name("keptAlive").value(transaction.getKeptAlive());
        }
        if (transaction.getClientKeptAlive() != null) {
            writer.name("clientKeptAlive").value(transaction.getClientKeptAlive());
        }
        writer.name("remoteAddress").value(ExportValues.formatAddress(transaction.getRemoteAddress()));
        writer.name("clientAddress").value(ExportValues.formatAddress(transaction.getClientAddress()));
        if (transaction.getClientPort() > 0) {
            writer.name("clientPort").value(transaction.getClientPort());
        }
        if (transaction.getClientLocalPort() > 0) {
            writer.name("clientLocalPort").value(transaction.getClientLocalPort());
        }
        if (transaction.getRemoteLocalPort() > 0) {
            writer.name("remoteLocalPort").value(transaction.getRemoteLocalPort());
        }
        // Each timestamp is rendered as text by ExportValues.formatDate.
        writer.name("times").beginObject();
        writer.name("start").value(ExportValues.formatDate(transaction.getTimestamp()));
        writer.name("requestBegin").value(ExportValues.formatDate(transaction.getRequestBeginTime()));
        writer.name("requestComplete").value(ExportValues.formatDate(transaction.getRequestCompleteTime()));
        writer.name("responseBegin").value(ExportValues.formatDate(transaction.getResponseBeginTime()));
        writer.name("end").value(ExportValues.formatDate(transaction.getEndTime2()));
        writer.endObject();
        writer.name("durations").beginObject();
        // The total, request, response and latency values are derived by TransactionTimings, while
        // the dns, connect and ssl values come straight from the exchange.
        writer.name("total").value(TransactionTimings.getTotalTime(transaction, null));
        writer.name("dns").value(transaction.getDnsDuration());
        writer.name("connect").value(transaction.getConnectDuration());
        writer.name("ssl").value(transaction.getSslDuration());
        writer.name("request").value(TransactionTimings.getRequestTime(transaction, null));
        writer.name("response").value(TransactionTimings.getResponseDuration(transaction, null));
        writer.name("latency").value(TransactionTimings.getResponseTime(transaction, null));
        writer.endObject();
        writer.name("speeds").beginObject();
        writer.name("overall").value(TransactionTimings.getTotalThroughput(transaction));
        writer.name("request").value(TransactionTimings.getRequestThroughput(transaction));
        writer.name("response").value(TransactionTimings.getResponseThroughput(transaction));
        writer.endObject();
        writer.name("totalSize").value(transaction.getSize());

        // The object appears only when a TLS protocol is known. This top-level "ssl" key does not
        // clash with the "ssl" duration inside "durations".
        if (transaction.getSslProtocol() != null) {
            writer.name("ssl").beginObject();
            writer.name("protocol").value(transaction.getSslProtocol());
            // Each helper skips its key on null, so even in verbose mode the object may hold
            // little beyond "protocol" and sslAlert.
            if (verbose) {
                writeStringField("cipherSuite", transaction.getCipherSuite());
                writeStringField("clientCipherSuite", transaction.getClientCipherSuite());
                writeStringArray("clientProposedCipherSuites", transaction.getClientProposedCipherSuites());
                writeStringArray("proposedCipherSuites", transaction.getProposedCipherSuites());
                writeStringField("proposedSslProtocol", transaction.getProposedSslProtocol());
                writeStringField("clientSslProtocol", transaction.getClientSslProtocol());
                writeStringField("clientProposedSslProtocol", transaction.getClientProposedSslProtocol());
                writeStringField("alpnProtocol", transaction.getAlpnProtocol());
                writeStringArray("clientProposedAlpnProtocols", transaction.getClientProposedAlpnProtocols());
                writeStringArray("proposedAlpnProtocols", transaction.getProposedAlpnProtocols());
                writeCertificates("serverCertificates", transaction.getServerCertificates());
                writeCertificates("clientCertificates", transaction.getClientCertificates());
                writeBinaryField("sslSessionID", transaction.getSslSessionId());
                writeBinaryField("clientSslSessionID", transaction.getClientSslSessionId());
                writeBinaryField("proposedSslSessionID", transaction.getProposedSslSessionId());
                writeBinaryField("clientProposedSslSessionID", transaction.getClientProposedSslSessionId());
                writeExtensions("clientProposedExtensions", transaction.getClientProposedExtensions());
                writeExtensions("clientExtensions", transaction.getClientExtensions());
                writeExtensions("proposedExtensions", transaction.getProposedExtensions());
                writeExtensions("serverExtensions", transaction.getServerExtensions());
                writer.name("sslAlert").value(transaction.getSslAlert());
            }
            writer.endObject();
        }

        // Written in both modes, separately from the verbose alpnProtocol entry inside "ssl".
        if (transaction.getAlpnProtocol() != null) {
            writer.name("alpn").beginObject();
            writer.name("protocol").value(transaction.getAlpnProtocol());
            writer.endObject();
        }

        // The same key takes two shapes: the boolean true when not verbose, and an object with
        // counters and every message when verbose. Consumers must accept both.
        if (transaction.isWebSocket()) {
            if (verbose) {
                writer.name("webSocket").beginObject();
                writer.name("messagesSent").value(transaction.getMessagesSent());
                writer.name("messagesReceived").value(transaction.getMessagesReceived());
                writer.name("controlFramesSent").value(transaction.getControlFramesSent());
                writer.name("controlFramesReceived").value(transaction.getControlFramesReceived());
                if (transaction.getWebSocketMessagesDropped() != null) {
                    writer.name("messagesDropped").value(transaction.getWebSocketMessagesDropped());
                }

                writer.name("messages");
                writer.beginArray();
                for (final WebSocketMessage message : transaction.getWebSocketMessages()) {
                    writer.beginObject();
                    writer.name("source").value(message.getSource().name());
                    writer.name("start").value(ExportValues.formatDate(message.getStart()));
                    writer.name("end").value(ExportValues.formatDate(message.getEnd()));
                    writer.name("type").value(message.getType().name());
                    // Every payload is Base64-encoded whatever its message type, so binary frames
                    // survive as JSON strings.
                    writer.name("content").value(Base64.getEncoder().encodeToString(message.getContent()));
                    writer.endObject();
                }
                writer.endArray();
                writer.endObject();
            } else {
                writer.name("webSocket").value(transaction.isWebSocket());
            }
        }

        // notes and errorMessage are written only when non-null.
        writeStringField("notes", transaction.getNotes());

        if (verbose) {
            writeStringArray("tags", transaction.getTags());

            // A null map omits the "connection" key. Otherwise each entry becomes a name/value
            // object in the map's iteration order.
            final Map<String, String> connectionAttributes = transaction.getConnectionAttributes();
            if (connectionAttributes != null) {
                writer.name("connection").beginArray();
                for (final Map.Entry<String, String> e : connectionAttributes.entrySet()) {
                    writer.beginObject();
                    writer.name("name").value(e.getKey());
                    writer.name("value").value(e.getValue());
                    writer.endObject();
                }
                writer.endArray();
            }
    	}

        writeStringField("errorMessage", transaction.getException());

        // The request and response sections share one layout: sizes, mimeType, charset,
        // contentEncoding, header and body.
        writer.name("request").beginObject();

        writer.name("sizes").beginObject();
        if (transaction.getRequestHandshakeSize() > 0) {
            writer.name("handshake").value(transaction.getRequestHandshakeSize());
        }
        writer.name("headers").value(transaction.getRequestHeaderSize());
        writer.name("body").value(transaction.getRequestSize2());
        writer.endObject();

        final Fields requestHeaders = transaction.getRequestHeader();
        // The MIME type and charset come from the header fields. The same charset is later used by
        // writeBody to turn the bytes into text.
        String mimeType = BodyTextDecoder.getMimeType(requestHeaders);
        writer.name("mimeType").value(mimeType);

        String charset = BodyTextDecoder.getCharset(requestHeaders);
        writer.name("charset").value(charset);
        writer.name("contentEncoding").value(transaction.getRequestContentEncoding());
        writeFields(requestHeaders);
        if (bodiesEnabled) {
            // Decoded bytes are preferred. If decoding throws IOException, the raw bytes are
            // written with decoded false, so one bad body does not abort the export.
            if (transaction.isRequestEncoded()) {
                boolean decoded;
                byte[] body;
                try {
                    body = transaction.getDecodedRequestBody();
                    decoded = true;
                } catch (final IOException e) {
                    body = transaction.getRawRequestBody();
                    decoded = false;
                }
                writeBody(body, charset, decoded);
            } else {
                writeBody(transaction.getRawRequestBody(), charset, false);
            }
        }
        writer.endObject();

        writer.name("response").beginObject();
        if (transaction.getHttpStatus() != 0) {
            writer.name("status").value(transaction.getHttpStatus());
        }
        writer.name("sizes").beginObject();
        if (transaction.getResponseHandshakeSize() > 0) {
            writer.name("handshake").value(transaction.getResponseHandshakeSize());
        }
        writer.name("headers").value(transaction.getResponseHeaderSize());
        writer.name("body").value(transaction.getResponseSize2());
        writer.endObject();

        final Fields responseHeaders = transaction.getResponseHeader();
        // The request's mimeType and charset variables are reused here and overwritten from the
        // response headers.
        mimeType = BodyTextDecoder.getMimeType(responseHeaders);
        writer.name("mimeType").value(mimeType);

        charset = BodyTextDecoder.getCharset(responseHeaders);
        writer.name("charset").value(charset);
        writer.name("contentEncoding").value(transaction.getResponseContentEncoding());
        writeFields(responseHeaders);
        if (bodiesEnabled) {
            if (transaction.isResponseEncoded()) {
                byte[] body;
                boolean decoded;
                try {
                    body = transaction.getDecodedResponseBody();
                    decoded = true;
                } catch (final IOException e) {
                    body = transaction.getRawResponseBody();
                    decoded = false;
                }
                writeBody(body, charset, decoded);
            } else {
                writeBody(transaction.getRawResponseBody(), charset, false);
            }
        }
        writer.endObject();

        // Flows are written as Java-serialized bytes in Base64, readable only through Java
        // deserialization. A null flow yields a null value.
        if (verbose) {
            writer.name("flows").beginObject();
            writer.name("request").value(serialize(transaction.getRequestFlow()));
            writer.name("response").value(serialize(transaction.getResponseFlow()));
            writer.endObject();
        }

        writer.endObject();
    }

    @SneakyThrows
    private static String serialize(final Serializable object) {
        if (object == null) {
            return null;
        }

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the ObjectOutputStream before toByteArray flushes its buffered data into out.
        // Reading the bytes inside the try could lose the tail.
        try (ObjectOutputStream s = new ObjectOutputStream(out)) {
            s.writeObject(object);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Null headers omit the whole "header" object.
     */
    private void writeFields(final Fields headers) throws IOException {
        if (headers == null) {
            return;
        }

        writer.name("header").beginObject();

        // Only the HTTP/1-style field set writes a firstLine. Http2Fields is excluded explicitly.
        if (headers instanceof HttpFields && !(headers instanceof Http2Fields)) {
            final HttpFields httpHeaders = (HttpFields) headers;
            writer.name("firstLine").value(httpHeaders.getFirstLine());
        }

        writer.name("headers").beginArray();
        // Fields are walked by index, so order and repeated names are kept. For example, two
        // Set-Cookie fields become two array entries.
        for (int i = 0, c = headers.getFieldCount(); i < c; ++i) {
            final String name = headers.getFieldName(i);
            final String value = headers.getFieldValue(i);
            writer.beginObject();
            writer.name("name").value(name);
            writer.name("value").value(value);
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
    }

    /**
     * Null content writes no "body" key at all.
     */
    private void writeBody(final byte[] content, final String charset, final boolean decoded) throws IOException {
        if (content == null) {
            return;
        }
        writer.name("body").beginObject();
        final String b = BodyTextDecoder.decodeText(charset, content);
        // Text is used unless ExportValues.containsInvalidXmlChars flags it. In that case the
        // original bytes are Base64-encoded and no charset is written.
        if (!ExportValues.containsInvalidXmlChars(b)) {
            writer.name("text").value(b);
            writer.name("charset").value(charset);
        } else {
            writer.name("encoding").value("base64");
            writer.name("encoded").value(Base64.getEncoder().encodeToString(content));
        }
        // The flag appears only when true, so a missing "decoded" key means the bytes are as
        // captured.
        if (decoded) {
            writer.name("decoded").value(decoded);
        }
        writer.endObject();
    }

    private void writeStringField(final @NonNull String name, final @Nullable String value) throws IOException {
        if (value == null) {
            return;
        }
        writer.name(name).value(value.toString());
    }

    private void writeBinaryField(final @NonNull String name, final byte @Nullable [] value) throws IOException {
        if (value == null) {
            return;
        }
        writer.name(name).value(Base64.getEncoder().encodeToString(value));
    }

    /**
     * A null collection omits the key, while an empty one writes an empty array.
     */
    private void writeStringArray(final @NonNull String name, final @Nullable Collection<String> value) throws IOException {
        if (value == null) {
            return;
        }
        writer.name(name).beginArray();
        for (final String a : value) {
            writer.value(a);
        }
        writer.endArray();
    }

    /**
     * A certificate that fails to encode is logged and skipped, so the array can be shorter than
     * the collection.
     */
    private void writeCertificates(final String name, final @Nullable Collection<Certificate> certificates) throws IOException {
        if (certificates == null) {
            return;
        }
        writer.name(name);
        writer.beginArray();
        for (final Certificate certificate : certificates) {
            try {
                writeCertificate(certificate);
            } catch (final CertificateEncodingException e) {
                log.warn("Failed to encode certificate", e);
            }
        }
        writer.endArray();
    }

    @SneakyThrows
    private void writeCertificate(final Certificate certificate) throws CertificateEncodingException {
        final String encoded = Base64.getEncoder().encodeToString(certificate.getEncoded());
        writer.beginObject();
        writer.name("type").value(certificate.getType());
        writer.name("encoded").value(encoded);
        writer.endObject();
    }

    private void writeExtensions(final String name, final @Nullable Collection<SSLExtension> extensions) throws IOException {
        if (extensions == null) {
            return;
        }
        writer.name(name);
        writer.beginArray();
        for (final SSLExtension extension : extensions) {
            writeExtension(extension);
        }
        writer.endArray();
    }

    private void writeExtension(final SSLExtension extension) throws IOException {
        writer.beginObject();
        writer.name("type").value(extension.getType());
        // Extension data is always Base64, whatever its type.
        writer.name("data").value(Base64.getEncoder().encodeToString(extension.getData()));
        writer.endObject();
    }

    @Override
    public final void close() throws IOException {
        // Ownership passes here: closing also closes the Writer that the JsonWriter wraps.
        writer.close();
    }

    @Override
    public final void flush() throws IOException {
        writer.flush();
    }
}
