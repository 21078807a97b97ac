/*
 * Presents one HTTP/2 stream as a ProxyHandler so per-request code can use it like a connection.
 * Reads come from the stream's Http2InputStream and writes go to its Http2OutputStream, while
 * establishment, tunnelling and interception questions go to the wrapped handler. It always
 * reports itself closed and not connected, and onRequest always throws, so a stream cannot be
 * reconnected. onResponse lets the delegate handle the event, then adds connection timings for the
 * first stream, the stream id and both settings tables, and notifies the listener if one was
 * given.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.HttpRequestWriter;

import java.io.IOException;

import lombok.SneakyThrows;

public class Http2StreamConnection implements ProxyHandler {
	private final ProxyHandler delegate;
	private final ProxyEvent sourceEvent;
	/**
	 * True only for the first stream built on a connection, which alone takes the connection's
	 * DNS, connect and TLS timings.
	 */
	private final boolean firstStream;
	private final Http2InputStream inputStream;
	private final Http2OutputStream outputStream;
	private final StreamEventListener listener;

	/**
	 * Cleared by close, after which isTunnelled reports false whatever the delegate says.
	 */
	private volatile boolean open = true;
	
	public Http2StreamConnection(ProxyHandler delegate, ProxyEvent tracker, boolean firstStream, Http2InputStream inputStream, Http2OutputStream outputStream, StreamEventListener listener) {
		super();
		this.delegate = delegate;
		this.sourceEvent = tracker;
		this.firstStream = firstStream;
		this.inputStream = inputStream;
		this.outputStream = outputStream;
		this.listener = listener;
	}

	@Override
	public final boolean isEstablished() {
		return delegate.isEstablished();
	}
	
	public final Http2InputStream getHttp2InputStream() {
		return inputStream;
	}
	
	public final Http2OutputStream getHttp2OutputStream() {
		return outputStream;
	}


	@Override
	public final boolean isConnected() {
		return false;
	}

	@Override
	public final boolean isClosed() {
		return true;
	}

	@Override
	public final boolean isTunnelled() {
		if (open && delegate.isTunnelled()) return true;
		return false;
	}

	@Override
	public final boolean shouldIntercept(ProxyEvent event) {
		// Push promise headers are never intercepted; other events follow the delegate.
		if (event.getRequestHeader() instanceof Http2Fields && ((Http2Fields) event.getRequestHeader()).isPushPromise()) {
			return false;
		}
		return delegate.shouldIntercept(event);
	}

	@Override
	@SneakyThrows
	public final void onRequest(ProxyEvent e) {
		throw new IOException("Cannot reconnect an HTTP2 stream");
	}

	@Override
	public final void onResponse(ProxyEvent st) {
		delegate.onResponse(st);
		// Setup timings and handshake sizes go only onto the first stream, which is also marked as
		// not reusing either connection; later streams are marked as reusing the client
		// connection.
		if (firstStream) {
			st.setClientKeptAlive(false);
			// when first stream then not kept alive - but future streams will do
			st.setKeptAlive(false);
			st.setDnsDuration(sourceEvent.getDnsDuration());
			st.setConnectDuration(sourceEvent.getConnectDuration());
			st.setSslDuration(sourceEvent.getSslDuration());
			st.setClientSslDuration(sourceEvent.getClientSslDuration());
			st.setRequestHandshakeSize(sourceEvent.getRequestHandshakeSize());
			st.setResponseHandshakeSize(sourceEvent.getResponseHandshakeSize());
		} else {
			st.setClientKeptAlive(true);
		}
		st.setSslInfo(sourceEvent);
		st.setConnectionAttribute("Stream Id", String.valueOf(outputStream.getStreamId()));
		// Both tables come from the output stream's endpoint; its received array is labelled
		// client and its sent array server.
		Http2ProxyHandler$Http2EndPoint endpoint = outputStream.getEndPoint();
		st.setConnectionAttribute("Client Settings", formatSettings(endpoint.getReceivedSettings()));
		st.setConnectionAttribute("Server Settings", formatSettings(endpoint.getSentSettings()));
		
		if (listener != null) {
			listener.onStreamEvent(st);
		}
	}

	/**
	 * Slots follow setting id minus one, so index 0 is id 1.
	 */
	private static String formatSettings(int[] settings) {
		StringBuilder sb = new StringBuilder();
		appendSetting(sb, "SETTINGS_HEADER_TABLE_SIZE", settings[0]);
		appendSetting(sb, "SETTINGS_ENABLE_PUSH", settings[1]);
		appendSetting(sb, "SETTINGS_MAX_CONCURRENT_STREAMS", settings[2]);
		appendSetting(sb, "SETTINGS_INITIAL_WINDOW_SIZE", settings[3]);
		appendSetting(sb, "SETTINGS_MAX_FRAME_SIZE", settings[4]);
		appendSetting(sb, "SETTINGS_MAX_HEADER_LIST_SIZE", settings[5]);
		
		return sb.toString();
	}
	
	private static StringBuilder appendSetting(StringBuilder sb, String setting, int value) {
		sb.append(setting).append(" = ");
		// The 0xffffffff defaults are -1 as an int and print as unlimited.
		if (value < 0) {
			sb.append("unlimited");
		} else {
			sb.append(value);
		}
		return sb.append('\n');
	}

	@Override
	public void close() {
		// open is cleared first, so isTunnelled turns false even if closing a stream throws.
		open = false;
		inputStream.close();
		outputStream.close();
	}

	@Override
	public final void flush() {
		// Flushing maps to readLine, which clears the buffer's open flag and asks the endpoint to
		// settle the credit it has counted.
		inputStream.readLine();
	}

	@Override
	public final HttpRequestWriter getSink() {
		return outputStream;
	}

	@Override
	public final HttpHeaderInputStream getSource() {
		return inputStream;
	}
	
}
