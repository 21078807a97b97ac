/*
 * Serializes one captured transaction at a time as a JSON object through a Gson JsonWriter.
 * Callers configure it fluently with disableBodies and enableExtended before calling
 * writeTransaction. That method writes connection fields, times, durations, speeds, and TLS and
 * WebSocket details, then a request and a response object with headers and optional bodies.
 * Extended mode adds TLS negotiation detail, message contents, tags, connection attributes and
 * serialized flows. Private helpers each write one sub-structure and mostly omit their key when
 * the value is null. close and flush pass through to the JsonWriter.
 */
package com.solsavo.export;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionTimings;
import com.google.gson.stream.JsonWriter;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypeUtils;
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
	private final JsonWriter writer;
	/**
	 * When false, request and response objects carry no body key, though their headers and sizes
	 * are still written.
	 */
	private boolean bodiesEnabled = true;
	/**
	 * Gates the TLS negotiation detail, WebSocket message list, tags, connection attributes and
	 * flows sections.
	 */
	private boolean extendedMode = false;

	public TransactionJSONWriter(final JsonWriter writer) {
		this.writer = writer;
	}

	public final TransactionJSONWriter disableBodies() {
		bodiesEnabled = false;
		return this;
	}

	public final TransactionJSONWriter enableExtended() {
		extendedMode = true;
		return this;
	}

	/**
	 * Writes exactly one JSON object, leaving the writer just after it. Nested objects must be
	 * closed in the order they were opened, or JsonWriter throws IllegalStateException.
	 */
	public final void writeTransaction(final TransactionRecord record) throws IOException {
		writer.beginObject();

		// A null passed to value() becomes JSON null, or the key is dropped entirely if the
		// JsonWriter doesn't serialize nulls. The guarded fields below are omitted outright
		// instead.
		writer.name("status").value(record.getStatus() != null ? record.getStatus().name() : null);
		writer.name("method").value(record.getMethod());
		writer.name("protocolVersion").value(record.getProtocolVersion());
		writer.name("scheme").value(record.getProtocol());
		writer.name("host").value(record.getHost());
		// -1 marks an unset port, so the key is left out rather than written as -1.
		if (record.getPort() != -1) {
			writer.name("port").value(record.getPort());
		}
		writer.name("actualPort").value(record.getActualPort());
		writer.name("path").value(record.getPath());
		writer.name("query").value(record.getQuery());
		writer.name("tunnel").value(record.isTunnel());
		if (record.getKeptAlive() != null) writer.name("keptAlive").value(record.getKeptAlive());
		if (record.getClientKeptAlive() != null) writer.name("clientKeptAlive").value(record.getClientKeptAlive());
		writer.name("remoteAddress").value(ExportValues.formatAddress(record.getRemoteAddress()));
		writer.name("clientAddress").value(ExportValues.formatAddress(record.getClientAddress()));
		// A port of zero or less is treated as unknown and omitted.
		if (record.getClientPort() > 0) writer.name("clientPort").value(record.getClientPort());
		if (record.getClientLocalPort() > 0) writer.name("clientLocalPort").value(record.getClientLocalPort());
		if (record.getRemoteLocalPort() > 0) writer.name("remoteLocalPort").value(record.getRemoteLocalPort());

		writer.name("times").beginObject();
		writer.name("start").value(ExportValues.formatDate(record.getStartTime()));
		writer.name("requestBegin").value(ExportValues.formatDate(record.getRequestBeginTime()));
		writer.name("requestComplete").value(ExportValues.formatDate(record.getRequestCompleteTime()));
		writer.name("responseBegin").value(ExportValues.formatDate(record.getResponseBeginTime()));
		writer.name("end").value(ExportValues.formatDate(record.getEndTime()));
		writer.endObject();

		writer.name("durations").beginObject();
		writer.name("total").value(TransactionTimings.getTotalTime(record, null));
		writer.name("dns").value(record.getDnsDuration());
		writer.name("connect").value(record.getConnectDuration());
		writer.name("ssl").value(record.getSslDuration());
		writer.name("request").value(TransactionTimings.getRequestTime(record, null));
		writer.name("response").value(TransactionTimings.getTimeAfterResponse(record, null));
		writer.name("latency").value(TransactionTimings.getResponseTime(record, null));
		writer.endObject();

		writer.name("speeds").beginObject();
		writer.name("overall").value(TransactionTimings.getTotalRate(record));
		writer.name("request").value(TransactionTimings.getResponseRate(record));
		writer.name("response").value(TransactionTimings.getRequestRate(record));
		writer.endObject();

		writer.name("totalSize").value(record.getTotalResponseBytes());

		// The ssl object appears only when a TLS protocol is recorded.
		if (record.getSslProtocol() != null) {
			writer.name("ssl").beginObject();
			writer.name("protocol").value(record.getSslProtocol());
			if (extendedMode) {
				writeStringField("cipherSuite", record.getCipherSuite());
				writeStringField("clientCipherSuite", record.getClientCipherSuite());
				writeStringArray("clientProposedCipherSuites", record.getClientProposedCipherSuites());
				writeStringArray("proposedCipherSuites", record.getProposedCipherSuites());
				writeStringField("proposedSslProtocol", record.getProposedSslProtocol());
				writeStringField("clientSslProtocol", record.getClientSslProtocol());
				writeStringField("clientProposedSslProtocol", record.getClientProposedSslProtocol());
				writeStringField("alpnProtocol", record.getAlpnProtocol());
				writeStringArray("clientProposedAlpnProtocols", record.getClientProposedAlpnProtocols());
				writeStringArray("proposedAlpnProtocols", record.getProposedAlpnProtocols());
				writeCertificates("serverCertificates", record.getServerCertificates());
				writeCertificates("clientCertificates", record.getClientCertificates());
				writeBase64Field("sslSessionID", record.getSslSessionId());
				writeBase64Field("clientSslSessionID", record.getClientSslSessionId());
				writeBase64Field("proposedSslSessionID", record.getProposedSslSessionId());
				writeBase64Field("clientProposedSslSessionID", record.getClientProposedSslSessionId());
				writeExtensions("clientProposedExtensions", record.getClientProposedExtensions());
				writeExtensions("clientExtensions", record.getClientExtensions());
				writeExtensions("proposedExtensions", record.getProposedExtensions());
				writeExtensions("serverExtensions", record.getServerExtensions());
				// Unlike the helpers above, sslAlert is written even when null.
				writer.name("sslAlert").value(record.getSslAlert());
			}
			writer.endObject();
		}

		if (record.getAlpnProtocol() != null) {
			writer.name("alpn").beginObject();
			writer.name("protocol").value(record.getAlpnProtocol());
			writer.endObject();
		}

		// In extended mode webSocket is an object; otherwise it is the boolean true, so readers
		// must accept both shapes under the same key.
		if (record.isWebSocket()) {
			if (extendedMode) {
				writer.name("webSocket").beginObject();
				writer.name("messagesSent").value(record.getMessagesSent());
				writer.name("messagesReceived").value(record.getMessagesReceived());
				writer.name("controlFramesSent").value(record.getControlFramesSent());
				writer.name("controlFramesReceived").value(record.getControlFramesReceived());
				// messagesDropped is omitted when null rather than written as null.
				if (record.getWebSocketMessagesDropped() != null) {
					writer.name("messagesDropped").value(record.getWebSocketMessagesDropped());
				}
				writer.name("messages");
				writer.beginArray();
				for (final WebSocketMessage message : record.getWebSocketMessages()) {
					writer.beginObject();
					writer.name("source").value(message.getSource().name());
					writer.name("start").value(ExportValues.formatDate(message.getStart()));
					writer.name("end").value(ExportValues.formatDate(message.getEnd()));
					writer.name("type").value(message.getType().name());
					// Content is Base64 whatever the message type.
					writer.name("content").value(Base64.getEncoder().encodeToString(message.getContent()));
					writer.endObject();
				}
				writer.endArray();
				writer.endObject();
			} else {
				writer.name("webSocket").value(record.isWebSocket());
			}
		}

		// notes and errorMessage are written in both modes, but only when non-null.
		writeStringField("notes", record.getNotes());

		if (extendedMode) {
			writeStringArray("tags", record.getLabels());

			// Attributes are written as an array of name/value objects; a null map omits the key.
			final Map<String, String> connectionMetadata = record.getConnectionAttributes();
			if (connectionMetadata != null) {
				writer.name("connection").beginArray();
				for (final Map.Entry<String, String> me : connectionMetadata.entrySet()) {
					writer.beginObject();
					writer.name("name").value(me.getKey());
					writer.name("value").value(me.getValue());
					writer.endObject();
				}
				writer.endArray();
			}
		}

		writeStringField("errorMessage", record.getErrorMessage());

		writer.name("request").beginObject();
		writer.name("sizes").beginObject();
		if (record.getRequestHandshakeSize() > 0) {
			writer.name("handshake").value(record.getRequestHandshakeSize());
		}
		writer.name("headers").value(record.getRequestHeaderSize());
		writer.name("body").value(record.getRequestSize());
		writer.endObject();

		final Fields requestHeader = record.getRequestHeader();
		// mimeType and charset come from the request header, and charset is reused below to render
		// the body as text.
		String mimeType = ContentTypeUtils.getMediaType(requestHeader);
		writer.name("mimeType").value(mimeType);
		String charset = ContentTypeUtils.getCharset(requestHeader);
		writer.name("charset").value(charset);
		writer.name("contentEncoding").value(record.getRequestContentEncoding());

		writeFields(requestHeader);

		if (bodiesEnabled) {
			// For an encoded body the decoded form is preferred. If decoding fails or the encoding
			// is unsupported, the raw bytes are written with decoded false instead, so a bad body
			// doesn't abort the export.
			if (record.isRequestEncoded()) {
				byte[] body;
				boolean decoded;
				try {
					body = record.getDecodedRequestBody();
					decoded = true;
				} catch (final ContentEncodingException | UnsupportedContentEncodingException e) {
					body = record.getRequestBody();
					decoded = false;
				}
				writeBody(body, charset, decoded);
			} else {
				// An unencoded body is written with decoded false, which leaves out the decoded
				// key.
				writeBody(record.getRequestBody(), charset, false);
			}
		}

		writer.endObject();

		writer.name("response").beginObject();
		// A status of 0 means no response status was recorded, so the key is left out.
		if (record.getResponseStatus2() != 0) writer.name("status").value(record.getResponseStatus2());
		writer.name("sizes").beginObject();
		if (record.getResponseHandshakeSize() > 0) {
			writer.name("handshake").value(record.getResponseHandshakeSize());
		}
		writer.name("headers").value(record.getResponseHeaderSize());
		writer.name("body").value(record.getResponseSize());
		writer.endObject();

		final Fields responseHeader = record.getResponseHeader();
		mimeType = ContentTypeUtils.getMediaType(responseHeader);
		writer.name("mimeType").value(mimeType);
		charset = ContentTypeUtils.getCharset(responseHeader);
		writer.name("charset").value(charset);
		writer.name("contentEncoding").value(record.getResponseContentEncoding());

		writeFields(responseHeader);

		if (bodiesEnabled) {
			if (record.isResponseEncoded()) {
				byte[] body;
				boolean decoded;
				try {
					body = record.getDecodedResponseBody();
					decoded = true;
				} catch (final ContentEncodingException | UnsupportedContentEncodingException e) {
					// The response side uses getResponseRawBody for both the fallback and the
					// unencoded branch.
					body = record.getResponseRawBody();
					decoded = false;
				}
				writeBody(body, charset, decoded);
			} else {
				writeBody(record.getResponseRawBody(), charset, false);
			}
		}

		writer.endObject();

		// Flows are Java-serialized and then Base64-encoded by serialize, so restoring them needs
		// Java deserialization with matching classes.
		if (extendedMode) {
			writer.name("flows").beginObject();
			writer.name("request").value(serialize(record.getRequestFlow()));
			writer.name("response").value(serialize(record.getResponseFlow()));
			writer.endObject();
		}

		writer.endObject();
	}

	@SneakyThrows
	private static String serialize(final Serializable s) {
		// A null flow yields a null string, which writes JSON null for that key.
		if (s == null) return null;

		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// Closing the ObjectOutputStream flushes its buffered data into bout before the bytes are
		// taken; SneakyThrows rethrows IOException undeclared.
		try (final ObjectOutputStream out = new ObjectOutputStream(bout)) {
			out.writeObject(s);
		}
		return Base64.getEncoder().encodeToString(bout.toByteArray());
	}

	private void writeFields(final Fields header) throws IOException {
		if (header == null) return;

		writer.name("header").beginObject();
		// HTTP/2 has no textual request or status line, so firstLine is written only for
		// non-HTTP/2 HttpFields.
		if (header instanceof HttpFields && !(header instanceof Http2Fields)) {
			writer.name("firstLine").value(((HttpFields) header).getFirstLine());
		}
		// Headers are an ordered array rather than a JSON object, so repeated names and their
		// order survive.
		writer.name("headers").beginArray();

		final int fieldCount = header.getFieldCount();
		for (int i = 0; i < fieldCount; i++) {
			final String name = header.getFieldName(i);
			final String value = header.getFieldValue(i);

			writer.beginObject();
			writer.name("name").value(name);
			writer.name("value").value(value);
			writer.endObject();
		}

		writer.endArray();
		writer.endObject();
	}

	private void writeBody(final byte[] body, final String charset, final boolean decoded) throws IOException {
		if (body == null) return;

		writer.name("body").beginObject();
		// The bytes are first decoded as text with the header's charset.
		final String text = ContentTypeUtils.decodeText(charset, body);
		// If the text has characters invalid in XML, such as those from a binary body, the raw
		// bytes are written as Base64 under encoded, with encoding base64, instead of text and
		// charset.
		if (ExportValues.containsInvalidXmlChar(text)) {
			writer.name("encoding").value("base64");
			writer.name("encoded").value(Base64.getEncoder().encodeToString(body));
		} else {
			writer.name("text").value(text);
			writer.name("charset").value(charset);
		}
		// decoded appears only when true; its absence covers bodies that were never encoded and
		// bodies that failed to decode.
		if (decoded) {
			writer.name("decoded").value(decoded);
		}
		writer.endObject();
	}

	private void writeStringField(@NonNull final String name, @Nullable final String value) throws IOException {
		// A null value skips the key entirely rather than writing JSON null.
		if (value == null) return;

		writer.name(name).value(value.toString());
	}

	private void writeBase64Field(@NonNull final String name, byte @Nullable [] value) throws IOException {
		if (value == null) return;

		writer.name(name).value(Base64.getEncoder().encodeToString(value));
	}

	private void writeStringArray(@NonNull final String name, @Nullable final Collection<String> value) throws IOException {
		// A null collection omits the key, while an empty one writes an empty array.
		if (value == null) return;

		writer.name(name).beginArray();
		for (final String s : value) {
			writer.value(s);
		}
		writer.endArray();
	}

	private void writeCertificates(final String name, @Nullable final Collection<Certificate> certificates) throws IOException {
		if (certificates == null) return;

		writer.name(name);
		writer.beginArray();
		for (final Certificate c : certificates) {
			// A certificate that can't be encoded is logged and skipped, leaving the rest of the
			// array intact.
			try {
				writeCertificate(c);
			} catch (final CertificateEncodingException e) {
				log.warn("Failed to encode certificate", e);
			}
		}
		writer.endArray();
	}

	@SneakyThrows
	private void writeCertificate(final Certificate certificate) throws CertificateEncodingException {
		// Encoding happens before beginObject, so a failure leaves no half-written object in the
		// array. SneakyThrows covers the writer's IOException.
		final String encoded = Base64.getEncoder().encodeToString(certificate.getEncoded());
		writer.beginObject();
		writer.name("type").value(certificate.getType());
		writer.name("encoded").value(encoded);
		writer.endObject();
	}

	private void writeExtensions(final String name, @Nullable final Collection<SSLExtension> extensions) throws IOException {
		if (extensions == null) return;

		writer.name(name);
		writer.beginArray();

		for (final SSLExtension ex : extensions) {
			writeExtension(ex);
		}

		writer.endArray();
	}

	private void writeExtension(final SSLExtension extension) throws IOException {
		writer.beginObject();
		writer.name("type").value(extension.getType());
		writer.name("data").value(Base64.getEncoder().encodeToString(extension.getData()));
		writer.endObject();
	}

	@Override
	public final void close() throws IOException {
		// Closes the JsonWriter and, through it, the underlying output; Gson throws if the
		// document is incomplete.
		writer.close();
	}

	@Override
	public final void flush() throws IOException {
		writer.flush();
	}
}
