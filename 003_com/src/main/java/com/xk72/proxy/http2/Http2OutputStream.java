/*
 * Writes one HTTP/2 stream's outgoing headers and body as frames on an endpoint. writeFields turns
 * HTTP/1-style fields into pseudo-headers, HPACK-encodes them under the endpoint encoder's lock
 * and splits them into HEADERS and CONTINUATION frames. Body writes go into a growable buffer and
 * are sent as DATA frames as the endpoint grants window. A state moves from WAITING_HEADER through
 * HEADER_SENT and BODY_SENT to COMPLETE; close then sends either a RST_STREAM or an empty
 * END_STREAM DATA frame, depending on how far the stream got. The stream id sits in an optional
 * tracker from construction until headers go out or the stream ends.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpFieldsException;
import com.xk72.proxy.http.HttpRequestLine;
import com.xk72.proxy.http.HttpStatusLine;
import com.xk72.proxy.io.FieldsAndCount;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.lib.UrlUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URL;

import lombok.Getter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Http2OutputStream extends FieldsWriter {
	/**
	 * BODY_SENT is reached only through noOp from HEADER_SENT; COMPLETE is set by markComplete,
	 * and after it writes throw.
	 */
	enum State {
		WAITING_HEADER, HEADER_SENT, BODY_SENT, COMPLETE
	}

	private final StreamIdTracker registry;
	@Getter
	private final int streamId;
	private final Http2InputStream parentStream;
	@Getter
	private final Http2Endpoint endpoint;
	/**
	 * Volatile because write, close and noOp read and change it without a common lock.
	 */
	private volatile State state = State.WAITING_HEADER;
	private volatile long lastActivity = 0;
	/**
	 * Only the first bufferLength bytes hold unsent body data; the array grows but is never
	 * shrunk.
	 */
	private byte[] buffer = new byte[1024];
	private int bufferLength = 0;
	/**
	 * Changed only under this object's lock: sendData raises it by each chunk sent and
	 * consumeWindow lowers it.
	 */
	private int sendWindow = 0;

	public Http2OutputStream(StreamIdTracker registry, int streamId, Http2InputStream parentStream, Http2Endpoint endpoint) {
		super(endpoint.getListener());
		this.registry = registry;
		this.streamId = streamId;
		this.endpoint = endpoint;
		this.parentStream = parentStream;
		if (this.registry != null)
			this.registry.add(this.streamId);
	}

	public final void finish() {
		markComplete();
	}

	@Override
	@SneakyThrows
	public void close() {
		// A flush failure is held so that the end frame and tracker cleanup still run; it is
		// rethrown at the end.
		IOException ioe = null;

		try {
			flushBuffer();
		} catch (IOException e) {
			ioe = e;
		}

		try {
			State currentState = state;

			if (currentState != State.COMPLETE) {
				if (shouldSendEndFrame()) {
					int errorCode;
					Frame stopFrame;

					// A reset goes out when the input stream reports a positive error, when
					// headers went out with no body marked, or when a client-side stream closes
					// before any header. A stored code of 0 stays NO_ERROR, and a negative one
					// becomes INTERNAL_ERROR (2).
					if ((errorCode = parentStream.getErrorCode()) > 0 || currentState == State.HEADER_SENT || (currentState == State.WAITING_HEADER && endpoint.getEndpointType() == Http2Endpoint.EndpointType.CLIENT)) {
						byte[] errorBytes;

						if (errorCode < 0)
							errorCode = 2; // INTERNAL_ERROR

						errorBytes = new byte[4];
						Frame.writeInt(errorBytes, 0, errorCode);
						stopFrame = new Frame(Frame.Type.RST_STREAM, (byte) 0, streamId, errorBytes, 0, 4);
					} else if (currentState == State.BODY_SENT) {
						// empty DATA frame flagged END_STREAM
						stopFrame = new Frame(Frame.Type.DATA, (byte) 1, streamId, new byte[0], 0, 0);
					} else {
						// A non-client stream that never sent headers and has no error closes
						// without any frame.
						stopFrame = null;
					}

					if (stopFrame != null) {
						try {
							Frame.send(endpoint, stopFrame);
							lastActivity = System.currentTimeMillis();
						} catch (SocketException se) {
							// TCP level connection dead, but we are already trying to close the stream; ignore
							log.debug("Ignoring socket exception sending end frame for stream {}: TCP connection is dead", streamId, se);
						} catch (IOException e) {
							// Other send failures are thrown only when no flush error is pending;
							// otherwise the flush error is the one rethrown.
							if (ioe == null)
								throw e;
						}
					}
				}

				markComplete();
			}
		} finally {
			// Removal from the tracker runs in finally, even if sending the end frame throws.
			if (registry != null) {
				registry.remove(streamId);
			}
		}

		if (ioe != null)
			throw ioe;
	}

	/**
	 * Subclasses can return false to skip the final frame; the stream is still marked complete.
	 */
	protected boolean shouldSendEndFrame() {
		return true;
	}

	@Override
	public final void writeString(String s) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void write(int b) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FieldsAndCount writeFields(Fields fields, boolean requestComplete) throws IOException {
		// Waits for the peer's SETTINGS acknowledgement and, with a tracker, for awaitBelow on
		// this id, then sends any buffered body before encoding headers.
		Http2Endpoint endpoint = getStreamEndpoint();

		try {
			endpoint.awaitSettingsAck();
			if (registry != null)
				registry.awaitBelow(streamId);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}

		flushBuffer();

		fields = toHttp2Fields(fields);

		HeaderCompressor headerCompressor = endpoint.getEncoder();
		// Holding the encoder's lock keeps HPACK table updates and the HEADERS/CONTINUATION run of
		// one block together when several streams share the endpoint.
		synchronized (headerCompressor) {
			byte[] headerBuffer;
			int size = 0;
			boolean endStream = false;

			headerBuffer = headerCompressor.encode(fields);
			headerBuffer = encodeHeaders(headerBuffer);

			for (size = 0; size < headerBuffer.length; ) {
				Frame frame;
				int frameSize;
				byte flags = 0;
				Frame.Type frameType;

				frameSize = headerBuffer.length - size;
				// Chunks are capped at the endpoint's max frame size, and only the chunk that
				// reaches the end gets END_HEADERS. For example, 40000 bytes with a max of 16384
				// give HEADERS 16384, CONTINUATION 16384, then CONTINUATION 7232 flagged
				// END_HEADERS.
				if (endpoint.getMaxFrameSize() < frameSize) {
					frameSize = endpoint.getMaxFrameSize();
				} else {
					flags += 4; // END_HEADERS
				}

				if (size == 0) {
					frameType = headerFrameType();
				} else {
					frameType = Frame.Type.CONTINUATION;
				}

				// END_STREAM can go only on the header-type frame, and only when the caller says
				// the request is not complete and the paired input stream has finished.
				if (!requestComplete && frameType == headerFrameType() && parentStream.isRemoteFinished()) {
					endStream = true;
					flags += 1; // END_STREAM
				}

				frame = new Frame(frameType, flags, frameStreamId(), headerBuffer, size, frameSize);

				Frame.send(endpoint, frame);
				size += frameSize;
			}

			// After the block is sent, the id is dropped from the tracker.
			if (registry != null)
				registry.remove(streamId);

			lastActivity = System.currentTimeMillis();
			state = State.HEADER_SENT;

			if (endStream)
				markComplete();

			// Returns the converted fields with the encoded size, taken after encodeHeaders.
			return new FieldsAndCount(fields, headerBuffer.length);
		}
	}

	/**
	 * Fields that are not Http2Fields are cast to HttpFields. A status line becomes :status, and a
	 * request line becomes :method, :scheme, :authority and :path. Host and Cookie are left out of
	 * the copied list, and cookies are passed on separately. For example, "GET /a HTTP/1.1" with
	 * Host h gives :scheme https, :authority h and :path /a.
	 */
	private static Fields toHttp2Fields(Fields fields) throws IOException {
		if (!(fields instanceof Http2Fields)) {
			try {
				Http2Fields http2Fields;
				String firstLine;

				http2Fields = new Http2Fields();

				if ((firstLine = ((HttpFields) fields).getFirstLine()) != null) {
					if (firstLine.startsWith("HTTP")) {
						HttpStatusLine status;
						int statusCode;

						status = new HttpStatusLine(firstLine);
						// A status line with a negative status code is rejected rather than sent
						// as :status.
						if ((statusCode = status.getStatusCode()) < 0)
							throw new IllegalStateException();

						http2Fields.setField(":status", String.valueOf(statusCode));
					} else {
						HttpRequestLine request;
						String uri;

						request = new HttpRequestLine(firstLine);
						http2Fields.setField(":method", request.getMethod());

						if ((uri = request.getUri()).equals("*")) {
							http2Fields.setField(":scheme", "https");
							http2Fields.setField(":path", "*");
						} else if (uri.startsWith("/")) { // we assume https
							String host;

							http2Fields.setField(":scheme", "https");
							if ((host = fields.getField("Host")) != null)
								http2Fields.setField(":authority", host);
							http2Fields.setField(":path", uri);
						} else {
							URL url;

							url = UrlUtil.newUrl(uri);
							http2Fields.setField(":scheme", url.getProtocol());
							http2Fields.setField(":authority", url.getAuthority());
							// An absolute URI with no path maps to "/", or to "*" for OPTIONS.
							http2Fields.setField(":path", !url.getFile().isEmpty() ? url.getFile() : "OPTIONS".equals(request.getMethod()) ? "*" : "/");
						}
					}
				}

				for (int i = 0, count = fields.getFieldCount(); i < count; i++) {
					String key;
					String value;

					// Names are lowercased because HTTP/2 requires lowercase field names.
					key = fields.getFieldName(i).toLowerCase();
					value = fields.getFieldValue(i);

					if ("Host".equalsIgnoreCase(key))
						continue;
					if ("Cookie".equalsIgnoreCase(key))
						continue;

					http2Fields.addField(key, value);
				}

				http2Fields.setCookies(fields.getCookies());

				fields = http2Fields;
			} catch (HttpFieldsException pe) {
				throw new IOException(pe);
			}
		}

		// Runs on converted and native HTTP/2 fields alike. The index and the count step back
		// after each removal so that the field shifted into place is still checked.
		for (int i = 0, l = fields.getFieldCount(); i < l; i++) {
			String key;
			boolean remove;

			// connection-specific headers are not allowed in HTTP/2
			key = fields.getFieldName(i).toLowerCase();
			remove = (key.equals("connection") || key.equals("keep-alive") || key.equals("proxy-connection") || key.equals("transfer-encoding") || key.equals("upgrade"));

			if (remove) {
				fields.removeField(i);
				i--;
				l--;
			}
		}

		return fields;
	}

	/**
	 * Subclass hooks for the header frame type, the stream id in header frames, the endpoint and
	 * post-processing of the encoded block; the defaults use this stream's own values.
	 */
	protected Frame.Type headerFrameType() {
		return Frame.Type.HEADERS;
	}

	protected int frameStreamId() {
		return streamId;
	}

	protected Http2Endpoint getStreamEndpoint() {
		return endpoint;
	}

	protected byte[] encodeHeaders(byte[] headerBuffer) {
		return headerBuffer;
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		write(bytes, 0, bytes.length);
	}

	public final synchronized void consumeWindow(int amount) {
		// Throws when subtracting makes the value larger, which happens for a negative amount or
		// on int wraparound.
		if (sendWindow - amount > sendWindow)
			throw new IllegalStateException();
		sendWindow -= amount;
	}

	synchronized void increaseWindow(int amount) {
		sendWindow += amount;
	}

	public final synchronized int getSendWindow() {
		return sendWindow;
	}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		// Body bytes are appended to the buffer, full max-size frames are sent while window is
		// granted, a shorter tail is also sent when the input stream needs a window update, and
		// unsent bytes move to the front.
		int processed = 0;
		boolean gotSend = false;
		int frameSize;
		int maxFrameSize;

		if (state == State.COMPLETE) {
			throw new IOException("Cannot write to ended stream " + streamId);
		}

		// The buffer also grows when the data fits exactly. Its new size is double the old one or
		// exactly what is needed: holding 900 of 1024 and adding 300 gives 2048.
		if (bufferLength + length >= buffer.length) {
			byte[] newBuffer;

			newBuffer = new byte[Math.max(buffer.length << 1, bufferLength + length)];
			System.arraycopy(buffer, 0, newBuffer, 0, bufferLength);
			buffer = newBuffer;
		}

		System.arraycopy(bytes, offset, buffer, bufferLength, length);
		bufferLength += length;

		// send full-size frames while the buffer holds enough data
		maxFrameSize = endpoint.getMaxFrameSize();
		// Stops when less than a full frame remains or allocateWindow returns zero or less; the
		// value it returns is the chunk actually sent, so it can be smaller than asked.
		for (; (bufferLength - processed) >= maxFrameSize && (frameSize = endpoint.allocateWindow(maxFrameSize, this, false)) > 0; processed += frameSize) {
			if (sendData(processed, frameSize))
				gotSend = true;
		}

		if (parentStream.needsWindowUpdate()) {
			while (processed < bufferLength && (frameSize = endpoint.allocateWindow(Math.min(bufferLength - processed, maxFrameSize), this, false)) > 0) {
				if (sendData(processed, frameSize))
					gotSend = true;

				processed += frameSize;
			}
		}

		if (processed > 0) {
			System.arraycopy(buffer, processed, buffer, 0, bufferLength - processed);
			bufferLength -= processed;
		}

		// A chunk sent with END_STREAM completes the stream, so later writes throw.
		if (gotSend)
			markComplete();
	}

	@Override
	public final void noOp() {
		// Moving HEADER_SENT to BODY_SENT makes close and flushBuffer end the stream with an empty
		// DATA frame instead of a reset.
		if (state == State.HEADER_SENT)
			state = State.BODY_SENT;
	}

	@Override
	public void flush() throws IOException {
		flushBuffer();
		super.flush();
	}

	private void flushBuffer() throws IOException {
		// Bytes still buffered after the stream completed can no longer be sent, so this reports
		// them.
		if (bufferLength > 0 && state == State.COMPLETE) {
			throw new IOException("Stream " + streamId + " was ended with buffered data not fully sent");
		}

		boolean gotSend = false;
		int processed = 0;
		int frameSize;

		while (processed < bufferLength) {
			// Passing true to allocateWindow here; the loop advances only by what it returns, so
			// each call must return a positive size.
			frameSize = endpoint.allocateWindow(Math.min(bufferLength - processed, endpoint.getMaxFrameSize()), this, true);
			if (sendData(processed, frameSize))
				gotSend = true;
			processed += frameSize;
		}

		if (!gotSend && state == State.BODY_SENT) {
			// nothing sent, but we need to fin the stream
			Frame.send(endpoint, new Frame(Frame.Type.DATA, (byte) 1, streamId, new byte[0], 0, 0));
			gotSend = true;
			lastActivity = System.currentTimeMillis();
		}

		if (gotSend)
			markComplete();

		bufferLength = 0;
	}

	private boolean sendData(int offset, int length) throws IOException {
		Frame df;
		int flags = 0;

		increaseWindow(length);

		// the last buffered chunk ends the stream once the remote side has finished
		if (length == (bufferLength - offset) && parentStream.isRemoteFinished())
			flags += 1; // END_STREAM

		df = new Frame(Frame.Type.DATA, (byte) flags, streamId, buffer, offset, length);
		Frame.send(endpoint, df);

		lastActivity = System.currentTimeMillis();

		// Reports whether END_STREAM was set, so callers can mark the stream complete.
		return (flags & 1) > 0;
	}

	private void markComplete() {
		// A stream ending before headers leaves the tracker here, since writeFields never ran to
		// remove it.
		if (state == State.WAITING_HEADER && registry != null)
			registry.remove(streamId);

		state = State.COMPLETE;
	}
}
