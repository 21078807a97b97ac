/*
 * Presents a Socket whose streams are the ones supplied at construction rather than the wrapped
 * socket's own. The overridden connection, option, status and close calls all forward to the
 * wrapped socket. Code that expects a Socket can therefore read and write through filtered streams
 * while the real connection is still managed underneath.
 */
package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOption;
import java.nio.channels.SocketChannel;
import java.util.Set;

public final class SocketWrapper extends Socket {

	/**
	 * Target of every delegated call. The implicit no-argument superclass constructor leaves the
	 * inherited socket unconnected, so connection state must come from here.
	 */
	private final Socket socket;
	/**
	 * getInputStream returns this same object on each call; nothing in this class ties its
	 * lifetime to the socket.
	 */
	private final InputStream inputStream;
	private final OutputStream outputStream;

	public SocketWrapper(Socket socket, InputStream inputStream, OutputStream outputStream) {
		this.socket = socket;
		this.inputStream = inputStream;
		this.outputStream = outputStream;
	}

	/* overridden stream methods */

	@Override
	public final InputStream getInputStream() {
		// Returns the supplied stream in place of the wrapped socket's input, so anything reading
		// through this Socket sees the filtered data.
		return inputStream;
	}

	@Override
	public final OutputStream getOutputStream() {
		// Returns the supplied stream in place of the wrapped socket's output, so writes go
		// through whatever layering it carries.
		return outputStream;
	}

	/* delegation stuff below */

	@Override
	public final void connect(SocketAddress endpoint) throws IOException {
		// Only the wrapped socket connects; the supplied streams were fixed at construction and
		// are not replaced afterwards.
		socket.connect(endpoint);
	}

	@Override
	public final void connect(SocketAddress endpoint, int timeout) throws IOException {
		socket.connect(endpoint, timeout);
	}

	@Override
	public final void bind(SocketAddress bindpoint) throws IOException {
		socket.bind(bindpoint);
	}

	@Override
	public final InetAddress getInetAddress() {
		return socket.getInetAddress();
	}

	@Override
	public final InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	@Override
	public final int getPort() {
		return socket.getPort();
	}

	@Override
	public final int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public final SocketAddress getRemoteSocketAddress() {
		return socket.getRemoteSocketAddress();
	}

	@Override
	public final SocketAddress getLocalSocketAddress() {
		return socket.getLocalSocketAddress();
	}

	@Override
	public final SocketChannel getChannel() {
		// The channel belongs to the wrapped socket, so I/O through it goes around the supplied
		// streams.
		return socket.getChannel();
	}

	@Override
	public final void setTcpNoDelay(boolean on) throws SocketException {
		socket.setTcpNoDelay(on);
	}

	@Override
	public final boolean getTcpNoDelay() throws SocketException {
		return socket.getTcpNoDelay();
	}

	@Override
	public final void setSoLinger(boolean on, int linger) throws SocketException {
		socket.setSoLinger(on, linger);
	}

	@Override
	public final int getSoLinger() throws SocketException {
		return socket.getSoLinger();
	}

	@Override
	public final void sendUrgentData(int data) throws IOException {
		socket.sendUrgentData(data);
	}

	@Override
	public final void setOOBInline(boolean on) throws SocketException {
		socket.setOOBInline(on);
	}

	@Override
	public final boolean getOOBInline() throws SocketException {
		return socket.getOOBInline();
	}

	@Override
	public final void setSoTimeout(int timeout) throws SocketException {
		// The timeout is set on the wrapped socket; it reaches the supplied input stream only if
		// that stream reads from this socket.
		socket.setSoTimeout(timeout);
	}

	@Override
	public final int getSoTimeout() throws SocketException {
		return socket.getSoTimeout();
	}

	@Override
	public final void setSendBufferSize(int size) throws SocketException {
		socket.setSendBufferSize(size);
	}

	@Override
	public final int getSendBufferSize() throws SocketException {
		return socket.getSendBufferSize();
	}

	@Override
	public final void setReceiveBufferSize(int size) throws SocketException {
		socket.setReceiveBufferSize(size);
	}

	@Override
	public final int getReceiveBufferSize() throws SocketException {
		return socket.getReceiveBufferSize();
	}

	@Override
	public final void setKeepAlive(boolean on) throws SocketException {
		socket.setKeepAlive(on);
	}

	@Override
	public final boolean getKeepAlive() throws SocketException {
		return socket.getKeepAlive();
	}

	@Override
	public final void setTrafficClass(int tc) throws SocketException {
		socket.setTrafficClass(tc);
	}

	@Override
	public final int getTrafficClass() throws SocketException {
		return socket.getTrafficClass();
	}

	@Override
	public final void setReuseAddress(boolean on) throws SocketException {
		socket.setReuseAddress(on);
	}

	@Override
	public final boolean getReuseAddress() throws SocketException {
		return socket.getReuseAddress();
	}

	@Override
	public final void close() throws IOException {
		// Closes only the wrapped socket; the supplied streams are not closed or flushed here.
		socket.close();
	}

	@Override
	public final void shutdownInput() throws IOException {
		socket.shutdownInput();
	}

	@Override
	public final void shutdownOutput() throws IOException {
		// Acts on the wrapped socket directly, without flushing the supplied output stream first.
		socket.shutdownOutput();
	}

	@Override
	public final boolean isConnected() {
		// Status queries report the wrapped socket, since the inherited socket is never connected
		// or bound.
		return socket.isConnected();
	}

	@Override
	public final boolean isBound() {
		return socket.isBound();
	}

	@Override
	public final boolean isClosed() {
		return socket.isClosed();
	}

	@Override
	public final boolean isInputShutdown() {
		return socket.isInputShutdown();
	}

	@Override
	public final boolean isOutputShutdown() {
		return socket.isOutputShutdown();
	}

	@Override
	public final void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
		socket.setPerformancePreferences(connectionTime, latency, bandwidth);
	}

	@Override
	public final <T> Socket setOption(SocketOption<T> name, T value) throws IOException {
		// Returns the wrapped socket rather than this wrapper, so chained calls continue on the
		// unwrapped socket.
		return socket.setOption(name, value);
	}

	@Override
	public final <T> T getOption(SocketOption<T> name) throws IOException {
		return socket.getOption(name);
	}

	@Override
	public final Set<SocketOption<?>> supportedOptions() {
		return socket.supportedOptions();
	}

}
