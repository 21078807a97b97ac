package com.xk72.proxy.net;

import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ErrorPageWriter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The endpoint of a client connected to the proxy by a plain socket. Headers are read through an
 * HttpHeaderInputStream, and writes are buffered until flushed.
 */
public final class SocketEndpoint implements Endpoint {

	private final Socket socket;
	private final HttpHeaderInputStream reader;
	private final FieldsWriter writer;

	public SocketEndpoint(final Socket socket) throws IOException {
		this.socket = socket;
		this.reader = new HttpHeaderInputStream(socket.getInputStream());
		this.writer = new FieldsWriter(new BufferedOutputStream(socket.getOutputStream()));
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * The read timeout of the socket in milliseconds.
	 */
	@Override
	public void setPort(final int timeout) {
		try {
			socket.setSoTimeout(timeout);
		} catch (final SocketException e) {
			// the socket is already closed
		}
	}

	@Override
	public int getPort() {
		try {
			return socket.getSoTimeout();
		} catch (final SocketException e) {
			return 0;
		}
	}

	@Override
	public HttpHeaderInputStream getReader() {
		return reader;
	}

	@Override
	public FieldsWriter getWriter() {
		return writer;
	}

	@Override
	public void flush() throws IOException {
		writer.flush();
	}

	@Override
	public void shutdownOutput() throws IOException {
		if (!socket.isClosed() && !socket.isOutputShutdown()) {
			writer.flush();
			socket.shutdownOutput();
		}
	}

	@Override
	public InetAddress getRemoteAddress() {
		return socket.getInetAddress();
	}

	@Override
	public int getRemotePort() {
		return socket.getPort();
	}

	@Override
	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		try {
			writer.flush();
		} catch (final IOException e) {
			// the peer may be gone already
		}
		socket.close();
	}

	@Override
	public String getLabel() {
		return socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
	}

	/**
	 * Writes an HTML error response for the event to the client.
	 */
	@Override
	public void reportError(final ProxyEvent event, final int status, final String code, final Exception cause, final boolean http10, final boolean close) {
		ErrorPageWriter.writeErrorResponse(event, status, code, cause, writer, http10, close);
	}
}
