package com.xk72.proxy.http;

import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.ExternalProxyConfiguration;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.ChunkedOutputStream;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.LimitedInputStream;
import com.xk72.proxy.lib.CompressionUtils;
import com.xk72.proxy.server.AbstractProxy;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Date;

/**
 * One HTTP/1 request and its response, relayed between the client and a remote connection: the
 * request is written to the remote, the response read back and written to the client, and the
 * listeners see each stage and every piece of both bodies.
 */
public final class RequestExchange {

	private static final int BUFFER_SIZE = 8192;

	/** Ends a chunked body; ChunkedOutputStream writes it only on close, which would close the stream beneath. */
	private static final byte[] LAST_CHUNK = "0\r\n\r\n".getBytes();

	private final AbstractProxy server;
	private final ProxyEvent event;
	/** The client's request body comes from here; null when the request has no body to relay. */
	private final HttpHeaderInputStream clientIn;
	private final FieldsWriter clientOut;
	private final ProxyHandler remote;
	/** The remote is an HTTP proxy, so the request line carries the absolute URL. */
	private final boolean viaProxy;
	/** The client does not address this program as a proxy (transparent or inside a tunnel). */
	private final boolean direct;

	public RequestExchange(AbstractProxy server, ProxyEvent event, Endpoint client, ProxyHandler remote, boolean viaProxy, boolean direct) {
		this(server, event, client.getReader(), client.getWriter(), remote, viaProxy, direct);
	}

	public RequestExchange(AbstractProxy server, ProxyEvent event, HttpHeaderInputStream clientIn, FieldsWriter clientOut, ProxyHandler remote, boolean viaProxy, boolean direct) {
		this.server = server;
		this.event = event;
		this.clientIn = clientIn;
		this.clientOut = clientOut;
		this.remote = remote;
		this.viaProxy = viaProxy;
		this.direct = direct;
	}

	/**
	 * Relays the event's request and its response.
	 *
	 * @return 1 when the client connection may carry another request, 2 when it must be closed
	 */
	public int execute() throws IOException {
		final HttpFields request = (HttpFields) event.getRequestHeader();
		final HeadersWithFlags response = sendRequest(request);
		return writeResponse(request, response.getHeaders(), response.isProxyConnection(), response.isCloseConnection(), false) ? 2 : 1;
	}

	/**
	 * Sends the event's request with its body and reads the response head, answering an upstream
	 * proxy's authentication challenge on the way.
	 */
	public HeadersWithFlags sendRequest(HttpFields clientRequest) throws IOException {
		final HttpFields request = prepareRequest(clientRequest);
		sendRequest(request, true, true);
		HttpFields response = readResponse(true);
		boolean close = isCloseRequested(response, viaProxy);
		if (viaProxy && response.getResponseStatus() == 407 && retryWithProxyAuth(request, close, false, response)) {
			response = (HttpFields) event.getResponseHeader();
			close = isCloseRequested(response, viaProxy);
		}
		return new HeadersWithFlags(response, close, clientRequest.getField("Proxy-Connection") != null);
	}

	/**
	 * Writes the request head as it stands, then the client's body when there is one; withBody
	 * also sends the body that the listeners buffered.
	 */
	public void sendRequest(HttpFields request, boolean flush, boolean withBody) throws IOException {
		final FieldsWriter out = remote.getWriter();
		final byte[] buffered = withBody && event.isBufferRequestBody() ? event.getReceivingBuffer() : null;
		if (buffered != null) {
			request.removeField("Transfer-Encoding");
			request.setField("Content-Length", String.valueOf(event.getReceivingBufferLength()));
		}
		out.writeFields(request, true);
		long size = 0;
		if (buffered != null) {
			// the body bufferRequestBody read, as the listeners left it
			out.write(buffered, 0, event.getReceivingBufferLength());
			size = event.getReceivingBufferLength();
			event.setReceivingBuffer(null);
			event.setReceivingBufferLength(0);
		} else if (clientIn != null) {
			size = copyRequestBody(request, out);
		}
		if (size == 0) {
			// no body: an HTTP/2 stream ends on the flush
			out.noOp();
		}
		if (flush) {
			out.flush();
		}
		event.setRequestSize(size);
		event.setRequestCompleteTime(new Date());
	}

	/**
	 * Reads the response head from the remote; with skipInterim, 1xx responses other than 101 are
	 * read past.
	 */
	public HttpFields readResponse(boolean skipInterim) throws IOException {
		final HttpHeaderInputStream in = remote.getReader();
		HttpFields response;
		while (true) {
			try {
				response = in.readHeaders(false);
			} catch (final Exception e) {
				// readHeaders throws EOFException without declaring it
				if (!(e instanceof EOFException)) {
					throw e;
				}
				response = null;
			}
			if (response == null || response.isEmpty() || response.getFirstLine() == null) {
				throw new RemoteServerClosedConnectionException("Remote server closed the connection before sending a response");
			}
			final int status = response.getResponseStatus();
			if (!skipInterim || status < 100 || status >= 200 || status == 101) {
				break;
			}
		}
		event.setResponseBeginTime(new Date(response.getReceiveTime()));
		event.setResponseHeader(response);
		event.setResponseHeaderSize((int) response.getRawSize());
		return response;
	}

	/**
	 * Answers a 407 from the upstream proxy with the credentials configured for it (Basic, NTLM or
	 * Negotiate) and sends the request again. Requests with a body are not retried, as their body
	 * has been sent already.
	 *
	 * @return true when the request was sent again and the proxy no longer asks for credentials;
	 *         the last response is then on the event
	 */
	public boolean retryWithProxyAuth(HttpFields request, boolean close, boolean proxyConnection, HttpFields response) throws IOException {
		final String protocol = event.getExternalProxyProtocol() != null ? event.getExternalProxyProtocol() : event.getProtocol();
		final ExternalProxyConfiguration route = server.findRoute(protocol);
		if (route == null || !route.isRequiresAuthentication() || hasBody(request)) {
			return false;
		}
		for (int attempt = 0; attempt < 3 && response.getResponseStatus() == 407; attempt++) {
			final NtlmHandshake ntlm = NtlmProxyAuth.createAuthResult(response, route);
			if (ntlm != null) {
				request.setField("Proxy-Authorization", ntlm.getDomain() + " " + Base64.getEncoder().encodeToString(ntlm.getMessage().toByteArray()));
			} else if (BasicProxyAuth.hasBasicChallenge(response) && request.getField("Proxy-Authorization") == null) {
				BasicProxyAuth.addBasicAuthorization(server, protocol, request);
			} else {
				return false;
			}
			if (close) {
				remote.close();
				remote.process(event);
			} else {
				skipBody(remote.getReader(), response, request.getRequestMethod());
			}
			sendRequest(request, true, false);
			response = readResponse(true);
			close = isCloseRequested(response, true);
		}
		return response.getResponseStatus() != 407;
	}

	/**
	 * Writes the response head and body to the client, reporting the body to the listeners, and
	 * finishes the transaction.
	 *
	 * @param proxyConnection the client speaks to the proxy with Proxy-Connection headers
	 * @param remoteClose the remote closes its connection after this response
	 * @param headOnly write the head only (the body has been dealt with elsewhere)
	 * @return true when the client connection must be closed afterwards
	 */
	public boolean writeResponse(HttpFields request, HttpFields response, boolean proxyConnection, boolean remoteClose, boolean headOnly) throws IOException {
		event.setResponseHeader(response);
		server.fireResponseHeaders(event);

		final String method = request.getRequestMethod();
		final boolean hasBody = !headOnly && responseHasBody(method, response.getResponseStatus());
		final boolean chunked = hasBody && isChunked(response);
		final long length = hasBody && !chunked ? response.getLongField("Content-Length", -1) : -1;
		final boolean untilClose = hasBody && !chunked && length < 0;

		final boolean clientClose = untilClose || isCloseRequested(request, !direct) || request.getHttpVersion() < 1.1 && !isKeepAliveRequested(request, !direct);

		long size = 0;
		byte[] data = null;
		InputStream body = null;
		if (hasBody) {
			if (chunked) {
				body = new ChunkedInputStream(remote.getReader());
			} else if (length >= 0) {
				body = new LimitedInputStream(remote.getReader(), length);
			} else {
				body = remote.getReader();
			}
			final String encoding = response.getField("Content-Encoding");
			if (event.isBufferResponseBody() || event.isWantResponseBodyDecoded() && encoding != null) {
				// A listener asked for the whole body or for it decoded: the listeners get it (decoded if asked) before the client does, and may change it and the head
				data = body.readAllBytes();
				size = data.length;
				if (event.isWantResponseBodyDecoded() && encoding != null && data.length > 0) {
					data = CompressionUtils.decompress(data, encoding);
					response.removeField("Content-Encoding");
				}
				server.onResponseData(event, data, data.length);
				event.setReceivingBuffer(data);
				event.setReceivingBufferLength(data.length);
				server.fireResponseComplete(event);
			}
		}

		final HttpFields head = ((HttpFields) event.getResponseHeader()).clone();
		head.removeField("Proxy-Connection");
		head.removeField("Connection");
		head.removeField("Keep-Alive");
		head.addField(proxyConnection && !direct ? "Proxy-Connection" : "Connection", clientClose ? "close" : "keep-alive");
		if (data != null) {
			head.removeField("Transfer-Encoding");
			head.setField("Content-Length", String.valueOf(event.getReceivingBufferLength()));
		}
		clientOut.writeFields(head, true);

		if (data != null) {
			clientOut.write(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
		} else if (hasBody) {
			size = relay(body, chunked ? new ChunkedOutputStream(clientOut) : clientOut, false);
			if (chunked) {
				clientOut.write(LAST_CHUNK);
			}
		}
		clientOut.flush();

		if (remoteClose || untilClose) {
			remote.close();
		}

		event.setResponseSize(size);
		event.setEndTime(new Date());
		if (data == null) {
			server.fireResponseComplete(event);
		}
		server.fireTransactionComplete(event);
		return clientClose;
	}

	/**
	 * Reads the client's request body into the event's buffer, for the listeners that asked for it
	 * in receivedRequestHeader; they see and may change it in receivedRequest, before it is sent.
	 */
	public static void bufferRequestBody(ProxyEvent event, InputStream clientIn) throws IOException {
		final HttpFields request = (HttpFields) event.getRequestHeader();
		final byte[] data = (isChunked(request) ? new ChunkedInputStream(clientIn) : new LimitedInputStream(clientIn, Math.max(0, request.getLongField("Content-Length", 0)))).readAllBytes();
		event.setReceivingBuffer(data);
		event.setReceivingBufferLength(data.length);
	}

	private HttpFields prepareRequest(HttpFields clientRequest) {
		final HttpFields request = clientRequest.clone();
		if (!"CONNECT".equalsIgnoreCase(event.getMethod())) {
			final String file = event.getFile() == null || event.getFile().isEmpty() ? "/" : event.getFile();
			request.setRequestFields(event.getMethod(), event.getProtocol(), event.getHost(), event.getPort(), file, event.getProtocolVersion(), viaProxy);
		}
		if (request.getField("Host") == null) {
			request.setHost(event.getPort() < 0 ? event.getHost() : event.getHost() + ":" + event.getPort());
		}
		if (viaProxy) {
			if (request.getField("Proxy-Authorization") == null && !direct) {
				BasicProxyAuth.addBasicAuthorization(server, event.getExternalProxyProtocol() != null ? event.getExternalProxyProtocol() : event.getProtocol(), request);
			}
		} else {
			request.removeField("Proxy-Connection");
			request.removeField("Proxy-Authorization");
		}
		return request;
	}

	private long copyRequestBody(HttpFields request, OutputStream out) throws IOException {
		if (isChunked(request)) {
			final long size = relay(new ChunkedInputStream(clientIn), new ChunkedOutputStream(out), true);
			out.write(LAST_CHUNK);
			return size;
		}
		final long length = request.getLongField("Content-Length", -1);
		if (length > 0) {
			return relay(new LimitedInputStream(clientIn, length), out, true);
		}
		return 0;
	}

	/**
	 * Copies a body until its end, passing each piece to the listeners as request or response
	 * body.
	 */
	private long relay(InputStream in, OutputStream out, boolean requestBody) throws IOException {
		final byte[] buffer = new byte[BUFFER_SIZE];
		long total = 0;
		int n;
		while ((n = in.read(buffer, 0, buffer.length)) != -1) {
			if (n == 0) {
				continue;
			}
			out.write(buffer, 0, n);
			total += n;
			if (requestBody) {
				server.onRequestData(event, buffer, n);
			} else {
				server.onResponseData(event, buffer, n);
			}
		}
		return total;
	}

	private static void skipBody(HttpHeaderInputStream in, HttpFields response, String method) throws IOException {
		if (!responseHasBody(method, response.getResponseStatus())) {
			return;
		}
		final InputStream body = isChunked(response) ? new ChunkedInputStream(in) : new LimitedInputStream(in, Math.max(0, response.getLongField("Content-Length", 0)));
		final byte[] buffer = new byte[BUFFER_SIZE];
		while (body.read(buffer, 0, buffer.length) != -1) {
			// discard
		}
	}

	private static boolean hasBody(HttpFields request) {
		return isChunked(request) || request.getLongField("Content-Length", -1) > 0;
	}

	private static boolean responseHasBody(String method, int status) {
		return !"HEAD".equalsIgnoreCase(method) && !"CONNECT".equalsIgnoreCase(method) && status >= 200 && status != 204 && status != 304;
	}

	private static boolean isChunked(HttpFields fields) {
		final String te = fields.getField("Transfer-Encoding");
		return te != null && te.toLowerCase().contains("chunked");
	}

	private static boolean isCloseRequested(HttpFields fields, boolean proxyHeader) {
		if (hasToken(fields.getField("Connection"), "close") || proxyHeader && hasToken(fields.getField("Proxy-Connection"), "close")) {
			return true;
		}
		return fields.getHttpVersion() < 1.1 && !isKeepAliveRequested(fields, proxyHeader);
	}

	private static boolean isKeepAliveRequested(HttpFields fields, boolean proxyHeader) {
		return hasToken(fields.getField("Connection"), "keep-alive") || proxyHeader && hasToken(fields.getField("Proxy-Connection"), "keep-alive");
	}

	private static boolean hasToken(String value, String token) {
		if (value != null) {
			for (final String part : value.split(",")) {
				if (part.trim().equalsIgnoreCase(token)) {
					return true;
				}
			}
		}
		return false;
	}
}
