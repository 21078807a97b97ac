package com.xk72.proxy.http2;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.RequestLine;
import com.xk72.proxy.http.StatusLine;
import com.xk72.proxy.io.HttpHeaderWriter;
import com.xk72.proxy.io.SerializedHeaders;
import com.xk72.proxy.lib.UrlUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Http2OutputStream extends HttpHeaderWriter {

	private final @Getter int streamId;
	private final Http2InputStream exchange;
	private final @Getter Http2Endpoint endpoint;

	/**
	 * Optional registry used to order header sends and to signal header-send completion. May be null.
	 */
	private final StreamIdSet registry;

	// visible within package
	volatile State state = State.WAITING_HEADER;
	private volatile long lastActivityTime = 0;

	private byte[] buffer = new byte[1024];
	private int bufferedCount = 0;
	private int windowSize = 0;

	public Http2OutputStream(StreamIdSet registry, int streamId, Http2InputStream exchange, Http2Endpoint endpoint) {
		super(endpoint.getSocket());
		this.registry = registry;
		this.streamId = streamId;
		this.endpoint = endpoint;
		this.exchange = exchange;

		if (this.registry != null) {
			this.registry.add(this.streamId);
		}
	}

	@Override
	public void close()
	{
		// Streams must be explicitly terminated before being closed — either via the body being completed,
		// the stream being reset, or a natural END_STREAM frame flag.
		if (state != State.COMPLETE) {
			throw new IllegalStateException("Http2OutputStream.close() called for stream " + streamId
					+ " without explicit termination (state=" + state
					+ "). Call bodyComplete(), resetStream(int), or rely on a natural END_STREAM flag before closing.");
		}
	}

	@Override
	public final void writeString(String s) {
		// Http2OutputStream bypasses the buffered writer that's needed to record the size of the headers, so they
		// have to be written using the writeHeaders() method (below)
		throw new UnsupportedOperationException();
	}

	@Override
	public void write(int b) {
		// Http2OutputStream bypasses the level of buffering that's needed to record the size of the headers, so they
		// have to be written using the writeHeaders() method (below)
		throw new UnsupportedOperationException();
	}

	// ==========================
	// ======= WRITE HEADER =====
	@Override
	public SerializedHeaders writeHeaders(Fields f, boolean hasResponseBody) throws IOException {
		Http2Endpoint dest = getEndpointForFrames();

		try {
			// wait for the peer's pending SETTINGS before encoding the headers
			dest.awaitSettingsAck();

			// wait until streams registered before this one have sent their headers
			if (registry != null) {
				registry.awaitBelow(streamId);
			}
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}

		// write any buffered body bytes before sending the headers
		flushBuffer();

		return sendHeaders(dest, toHttp2Fields(f), !hasResponseBody && shouldEndStream());
	}

	private SerializedHeaders sendHeaders(Http2Endpoint dest, Fields f, boolean endStreamOnHeaders) {
		// locking here because the encoder might be shared by 2+ streams
		boolean headersWritten = false;
		HeaderEncoder encoder = dest.getDecoder();
		synchronized(encoder) {
			int encodedByteCount;

			byte[] encoded = encoder.encode(f);

			byte[] sendBuffer = prepareBody(encoded);

			int offset = 0;
			while (offset < sendBuffer.length) {
				encodedByteCount = sendBuffer.length - offset;
				boolean hasHardLimit = true; 
				if (dest.getSendStreamWindow() < encodedByteCount) {
					encodedByteCount = dest.getSendStreamWindow();
					hasHardLimit = false;
				}

				Frame.Type frameType = (offset == 0) ? frameType() : Frame.Type.CONTINUATION;

				// set the end headers flag only on the frame that carries what's left of the block
				byte flags = (byte)(hasHardLimit ? Frame.FLAG_END_HEADERS : 0);
				if ((frameType == frameType()) && endStreamOnHeaders) {
					// don't write an end-stream flag on CONTINUATION frames
					flags += Frame.FLAG_END_STREAM;
					headersWritten = true;
				}

				// frameType() / streamIdForFrame() / prepareBody() are overridden by {@link PushPromiseOutputStream}
				// to emit a PUSH_PROMISE frame on a nested stream ID; the same loop handles both push and regular
				// request / response paths through polymorphism.
				Frame header = new Frame(frameType, flags, streamIdForFrame(), sendBuffer, offset, encodedByteCount);
				Frame.write(dest, header);

				offset += encodedByteCount;
			}

			// Release registry entry only after frame bytes are on the wire.
			// markComplete() also releases but is guarded by state/null checks.
			if (registry != null) {
				registry.release(streamId);
			}

			// record the last activity
			lastActivityTime = System.currentTimeMillis();
			state = State.HEADER_SENT;
			if (headersWritten) {
				markComplete();
			}

			return new SerializedHeaders(f, sendBuffer.length);
		}
	}

	/**
	 * Sending the body last? Then call this method to ensure that the headers are sent, creating it if need be.
	 */
	public final void ensureHeadersSent(Fields f) throws IOException {
		if (state == State.COMPLETE) {
			// stream has already ended
			return;
		}

		Http2Endpoint dest = getEndpointForFrames();

		// make sure the buffered body content has been sent
		flushBuffer();

		if (state != State.COMPLETE) {
			// first flush may have sent the END_STREAM flag, otherwise append it to the HEADERS
			sendHeaders(dest, toHttp2Fields(f), true);
		}
	}

	private final static Fields toHttp2Fields(Fields hf) throws IOException {
		// convert the fields
		Fields h2f;

		if (hf instanceof Http2Fields) {
			h2f = hf;
		}
		else
		{
			try {
				h2f = new Http2Fields();

				String firstLine = ((HttpFields)hf).getFirstLine();
				if (firstLine != null) {
					// set the pseudo-header fields for REQUESTS, or :status for RESPONSES
					if (firstLine.startsWith("HTTP")) {
						int status = new StatusLine(firstLine).getStatusCode();
						if (status < 0) {
							throw new IllegalStateException();
						}

						h2f.setField(":status", String.valueOf(status));
					}
					else {
						RequestLine rl = new RequestLine(firstLine);
						h2f.setField(":method", rl.getMethod());

						String uri = rl.getUri();
						if (uri.equals("*")) {
							h2f.setField(":scheme", "https");
							h2f.setField(":path", "*");
						}
						else if (uri.startsWith("/")) {
							h2f.setField(":scheme", "https");
							String host = hf.getField("Host");
							if (host != null) {
								h2f.setField(":authority", host);
							}
							h2f.setField(":path", uri);
						}
						else {
							URL url = UrlUtil.parse(uri);
							h2f.setField(":scheme", url.getProtocol());
							h2f.setField(":authority", url.getAuthority());
							h2f.setField(":path", url.getFile());
						}
					}
				}

				// copy the rest of the normal header fields
				for (int i=0, limiti=hf.getFieldCount(); i<limiti; i++) {
					// field names must be lowercase for HTTP/2
					String name = hf.getFieldName(i).toLowerCase();
					String value = hf.getFieldValue(i);

					// Host & Cookie are set separately
					if ("Host".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name)) {
						continue;
					}

					h2f.addField(name, value);
				}

				h2f.setCookies(hf.getCookies());
			}
			catch(ProxyException pe) {
				throw new IOException(pe);
			}
		}

		// remove connection-specific header fields
		for (int i=0, limiti=h2f.getFieldCount(); i<limiti; i++) {
			String name = h2f.getFieldName(i).toLowerCase();

			if (name.equals("connection") || name.equals("keep-alive") || name.equals("proxy-connection")
					|| name.equals("transfer-encoding") || name.equals("upgrade")) {
				h2f.removeField(i);
				i--;
				limiti--;
			}
		}
		return h2f;
	}

	/**
	 * For override by push promise.
	 */
	protected Frame.Type frameType() {
		return Frame.Type.HEADERS;
	}

	/**
	 * For override by push promise.
	 * @return The streamId for writing the outgoing headers. For regular HEADERS frames this will always be the
	 * same one provided on instantiation of this object. For push promises, the promised stream's id is used.
	 */
	protected int streamIdForFrame() {
		return this.streamId;
	}

	/**
	 * For override by push promise.
	 */
	protected Http2Endpoint getEndpointForFrames() {
		return endpoint;
	}

	/**
	 * For override by push promise.
	 */
	protected byte[] prepareBody(byte[] encoded) {
		return encoded;
	}

	// ==========================
	// =========== DATA =========
	// ==========================
	@Override
	public void write(byte b[])
			throws IOException
	{
		write(b, 0, b.length);
	}

	public final synchronized void consumeWindow(final int count) {
		int newWindow = windowSize - count;
		if (newWindow > windowSize) {
			throw new IllegalStateException();
		}

		windowSize = newWindow;
	}

	private synchronized void addWindow(int count) {
		windowSize += count;
	}

	public final synchronized int getWindowSize() {
		return windowSize;
	}

	@Override
	public void write(byte b[], int offset, int length)
			throws IOException {

		if (state == State.COMPLETE) {
			throw new IOException("Cannot write to ended stream " + streamId);
		}

		// need to capture what's requested, in case it gets split up into smaller packets
		if (bufferedCount + length >= buffer.length) {
			byte[] temp = new byte[Math.max(buffer.length << 1, bufferedCount + length)];
			System.arraycopy(buffer, 0, temp, 0, bufferedCount);
			buffer = temp;
		}

		System.arraycopy(b, offset, buffer, bufferedCount, length);
		bufferedCount += length;

		// write as many chunks as possible
		int requestOffset = 0;
		boolean sent = false;
		int maxFrameSize = endpoint.getSendStreamWindow();

		while (bufferedCount - requestOffset >= maxFrameSize) {
			int size = endpoint.awaitSendWindow(maxFrameSize, this);
			if (sendDataFrame(requestOffset, size)) {
				// end stream has been written
				sent = true;
			}
			requestOffset += size;
		}

		if (exchange.needsWindowUpdate()) {
			// also write whatever is remaining, even if smaller than a full frame
			while (requestOffset < bufferedCount) {
				int writeLength = endpoint.awaitSendWindow(Math.min(bufferedCount - requestOffset, maxFrameSize), this);

				if (sendDataFrame(requestOffset, writeLength)) {
					// end stream has been written
					sent = true;
				}
				requestOffset += writeLength;
			}
		}

		// remove bytes written from the buffer
		if (requestOffset > 0) {
			System.arraycopy(buffer, requestOffset, buffer, 0, bufferedCount - requestOffset);
			bufferedCount -= requestOffset;
		}

		if (sent) {
			markComplete();
		}
	}

	@Override
	public void finishBody() {
		if (state == State.COMPLETE) {
			return;
		}

		flushBuffer();

		if (state == State.COMPLETE) {
			return;
		}

		// neither an RST_STREAM nor a DATA frame with the end stream flag was sent yet,
		// so send the default for the exchange's termination
		Http2OutputStream s = this;
		if (state == State.WAITING_HEADER && s.endpoint.getEndpointType() == Http2Endpoint.EndpointType.SERVER) {
			// a server that hasn't sent the headers => don't try to send anything
		}
		else {
			StreamTermination result = s.exchange.getTermination();
			switch (result.getMode()) {
				case RESET: {
					s.sendRstStream(result.getResetCode());
					break;
				}
				case TRUNCATED: {
					if (s.state == State.WAITING_HEADER) {
						// hasn't sent the headers at all => can clearly cancel
						s.sendRstStream(Frame.ERROR_INTERNAL_ERROR);
					}

					break;
				}
				case ENDED:
				default: {
					if (s.state == State.WAITING_HEADER) {
						// hasn't sent the headers => cancel
						s.sendRstStream(Frame.ERROR_INTERNAL_ERROR);
					}
					else {
						// send the end stream flag
						Frame F = new Frame(Frame.Type.DATA, Frame.FLAG_END_STREAM, s.streamId, new byte[0], 0, 0);
						Frame.write(s.endpoint, F);

						// record the last activity
						s.lastActivityTime = System.currentTimeMillis();
					}

					break;
				}
			}
		}

		markComplete();
	}

	public final void resetStream2() {
		if (state == State.COMPLETE) {
			throw new IllegalStateException("resetStream(" + Frame.ERROR_INTERNAL_ERROR + ") called on already-terminated stream "
					+ streamId);
		}

		final Http2OutputStream s = this;

		flushBuffer();

		if (state == State.COMPLETE) {
			// flushing already ended the stream - nothing to emit
			return;
		}

		s.sendRstStream(Frame.ERROR_INTERNAL_ERROR);
		markComplete();
	}

	/**
	 * Forwards a peer's RST_STREAM error code on this stream once it is already complete.
	 * Socket and I/O errors are logged and ignored.
	 */
	public final void forwardPeerReset(int code) {
		if (state != State.COMPLETE) {
			return;
		}
		try {
			sendRstStream(code);
		} catch (Exception e) {
			// Frame.write throws its IOException undeclared.
			log.debug("Failed to forward peer RST_STREAM for stream {}", streamId, e);
		}
	}

	@Override
	public void flush()
			throws IOException {

		flushBuffer();

		super.flush();
	}

	private void flushBuffer() {
		if (bufferedCount > 0 && state == State.COMPLETE) {
			// These bytes can never be delivered because the stream is already complete, so drop them.
			log.debug("Discarding {} buffered byte(s) for stream {}: stream is already complete (peer reset?)",
					bufferedCount, streamId);
			bufferedCount = 0;
			return;
		}

		// write whatever's left in the buffer
		int offset = 0;
		boolean sent = false;
		while (offset < bufferedCount) {
			int writeLength = endpoint.awaitSendWindow(Math.min(bufferedCount - offset, endpoint.getSendStreamWindow()), this);

			if (sendDataFrame(offset, writeLength)) {
				// end stream has been written
				sent = true;
			}

			offset += writeLength;
		}

		if (sent) {
			markComplete();
		}

		bufferedCount = 0;
	}

	private boolean sendDataFrame(int offset, int sendLength) {
		addWindow(sendLength);
		// if the data has finished, then end the stream at the end of any data
		byte frameFlags = 0;
		if (sendLength == (bufferedCount - offset) ) {
			if (shouldEndStream()) {
				frameFlags |= Frame.FLAG_END_STREAM;
			}
		}
		Frame F = new Frame(Frame.Type.DATA, frameFlags, streamId, buffer, offset, sendLength);
		Frame.write(endpoint, F);

		// record the last activity
		lastActivityTime = System.currentTimeMillis();

		return (frameFlags & Frame.FLAG_END_STREAM) > 0;
	}

	private boolean shouldEndStream() {
		// will receive a HEADERS (trailers) frame at the end?
		if (exchange.isDrained() && exchange.getTrailers() == null) {
			return true;
		}

		return false;
	}

	private void sendRstStream(int errorCode) {
		byte[] payload = new byte[4];
		Frame.writeInt(payload, 0, errorCode);
		Frame F = new Frame(Frame.Type.RST_STREAM, (byte) 0, streamId, payload, 0, payload.length);

		Frame.write(endpoint, F);

		// record the last activity
		lastActivityTime = System.currentTimeMillis();
	}

	final synchronized void markComplete() {
		if (state == State.WAITING_HEADER && registry != null) {
			// Stream completed without ever sending HEADERS, so release its registry entry.
			registry.release(streamId);
		}
		state = State.COMPLETE;
	}
}
