/*
 * Buffers the inbound side of one HTTP/2 stream. Header blocks are queued as items and taken by
 * readHeaders. DATA frame payloads have the 9-byte frame header and any padding removed and are
 * written into a pipe that the read methods drain. Closing, end of stream or a reset each finish
 * the pipe and queue a shared end marker, so a blocked readHeaders wakes and throws EOFException
 * or, after a reset, an IOException. Flow-control credit for received bytes is settled through the
 * endpoint, and window updates passed to ensureMarkCapacity are held until the first headers are
 * taken, then sent in arrival order.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.PipeInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import lombok.Getter;
import lombok.SneakyThrows;

public final class Http2InputStream extends HttpHeaderInputStream {
	/**
	 * Compared by identity and queued at most once by markClosed; taking it in readHeaders means
	 * no more headers will come.
	 */
	private static final Http2Item eofMarker = new Http2Item(null, false);
	private final int streamId;
	private final Http2ProxyHandler$Http2EndPoint endPoint;
	private final BlockingQueue<Http2Item> items;
	private final PipeInputStream buffer;
	/**
	 * open turns false once readLine runs, closed is set once by markClosed, and finished means
	 * end of stream was seen and always comes with closed.
	 */
	private volatile boolean open = true, closed = false, finished = false;
	/**
	 * -1 means never reset; 0 makes reads end with a plain EOFException, 8 reports a cancel, and
	 * other positive codes report the named error.
	 */
	private volatile @Getter int resetCode = -1;
	private volatile Http2ProxyHandler$Http2EndPoint$EndPointType resetBy = null;
	// window updates are held back until the first headers have been read
	private volatile boolean deferredFlushed = false;
	/**
	 * Set to null once flushed, so it is only touched while deferredFlushed is false and under the
	 * instance lock.
	 */
	private List<Integer> deferredWindowUpdates; 
	/**
	 * Bytes counted since the last update for this stream; each endpoint consume or reduce call
	 * returns the new value, which replaces it.
	 */
	private int windowCredit = 0;
	
	
	/** constructor used for both headers and data buffers */
	public Http2InputStream(final int streamId, final Http2ProxyHandler$Http2EndPoint endPoint) {
		super(new PipeInputStream());
		this.items = new LinkedBlockingQueue<Http2Item>();
		this.streamId = streamId;
		this.endPoint = endPoint;
		// The superclass keeps the pipe as in; this typed reference is what write and finish are
		// called on.
		this.buffer = (PipeInputStream) in;
		this.deferredWindowUpdates = new ArrayList<Integer>(1);
	}
	
	/**
	 * Headers may only be queued while no body bytes wait unread; an IOException from available()
	 * is ignored and the headers are still queued.
	 */
	public final void addHeaders(Http2Fields headers, boolean finished) {
		try {
			if (available() > 0) {
				throw new IllegalStateException();
			}
		} catch (IOException e) {
		}
		items.add(new Http2Item(headers, finished));
	}
	
	/**
	 * Runs once; the flag passed as true reaches reduceWindow inverted, so these updates go out
	 * through Frame.send directly rather than sendFrame.
	 */
	private synchronized void flushDeferredWindowUpdates() {
		if (!deferredFlushed) {
			deferredFlushed = true;
			for (Integer chunk : this.deferredWindowUpdates) {
				sendWindowUpdate(chunk, true);
			}
			deferredWindowUpdates = null;
		}
	}
	
	/**
	 * Ignored once closed or finished; before the first headers are taken the chunk is queued,
	 * afterwards it goes straight to the endpoint.
	 */
	public final void ensureMarkCapacity(int chunk) {
		if (closed || finished) {
			return;
		}
		synchronized (this) { 
			if (deferredFlushed) {
				sendWindowUpdate(chunk, false);
			} else {
				deferredWindowUpdates.add(chunk);
			}
		}
	}
	
	private void sendWindowUpdate(int chunk, boolean flushed) {
		// For example credit 100 and chunk 40 sends an increment of 40 and leaves 60 as the stored
		// credit.
		this.windowCredit = this.endPoint.reduceWindow(this.streamId, chunk, this.windowCredit, !flushed);
	}

	public final void readLine() {
		// no further window updates are sent for this stream
		open = false;
		// Length 0 adds nothing but lets the endpoint send the counted credit now if it is past
		// its threshold, in which case the credit returns to 0.
		windowCredit = endPoint.consumeWindow(streamId, 0, windowCredit, true);
	}
	
	public final void receiveFrame(Frame f) {
		boolean endStream = f.hasFlag((byte) 1);
		boolean padded = f.hasFlag((byte) 8);
		synchronized (this) {
			// Credit is counted for the whole frame length, padding included, even when the stream
			// is already closed; an update is only requested after readLine has run and when the
			// frame does not end the stream.
			windowCredit = endPoint.consumeWindow(f.getStreamId(), f.getLength(), windowCredit, !open && !endStream);
		}
	
		if (closed) return;
		byte[] fram2 = f.getBytes();
		if (padded) {
			// With PADDED the byte after the header holds the pad length; a 30-byte frame with pad
			// length 5 yields 30 - (9 + 5 + 1) = 15 bytes from offset 10.
			int padLength = (fram2[9] & 0xff);
			appendToBuffer(fram2, 10, fram2.length - (9/*header*/ + padLength + 1 /* 0 byte len */));
		} else { 
			appendToBuffer(fram2, 9, fram2.length - 9);
		}
		if (endStream) {
			markFinished();	
		}
	}


	/**
	 * Takes a complete body in one call and ends the stream after it.
	 */
	public final void receiveData(byte[] data) {
		appendToBuffer(data, 0, data.length);
		markFinished();
	}
	
	private void appendToBuffer(byte[] data, int offset, int length) {
		// Zero or negative lengths are skipped, as for a frame carrying only padding.
		if (length > 0) {
			buffer.write(data, offset, length);
		}
	}

	@Override
	public final void setSkipLeadingBlank() {
	}

	// NOT synchronized, so callers can use safely in conjunction with a synchronized block
	@Override
	@SneakyThrows
	public final HttpFields readHeaders(boolean allow050) {
		// Checked before blocking so a reader that comes after the end marker was taken does not
		// wait forever on an empty queue.
		if (items.isEmpty() && closed) {
			throwIfReset();
			throw new EOFException();
		}
		try {
			Http2Item item = items.take();
			if (item == eofMarker) {
				throwIfReset();
				throw new EOFException();
			}
			flushDeferredWindowUpdates();
			if (item.isEndStream()) markFinished();
			return item.getFields();
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
	}
	
	@Override
	@SneakyThrows
	public final void close() {
		super.close();
		markClosed();
	}

	private void markFinished() {
		finished = true;
		markClosed();
	}
	
	private void markClosed() {
		// Whichever of close, end of stream or reset comes first finishes the pipe and queues the
		// marker; later calls do nothing.
		if (!closed) {
			closed = true;
			buffer.finish();
			items.add(eofMarker);
		}
	}

	public final void resetStream(int errorCode, Http2ProxyHandler$Http2EndPoint$EndPointType type) {
		// A reset after close is ignored, so the first terminal event decides what readers see.
		if (!closed) {
			this.resetCode = errorCode;
			this.resetBy = type;
			markClosed();
		}
	}
	
	@Override
	public final int read(byte[] b, int offset, int length) throws IOException {
		return makeRoomForUnread(super.read(b, offset, length));
	}
	
	@Override
	public final int read() throws IOException {
		return makeRoomForUnread(super.read());
	}

	private int makeRoomForUnread(int consumed) throws IOException {
		// Only end of input can raise the reset error; byte counts and single bytes pass through
		// unchanged.
		if (consumed < 0) {
			throwIfReset();
		}
		return consumed;
	}
	
	private void throwIfReset() throws IOException {
		if (resetCode == 0) {
			throw new EOFException();
		} else if (resetCode == 8) {
			throw new IOException("Stream cancelled by " + resetBy);
		} else if (resetCode > 0) {
			throw new IOException("Stream reset by " + (resetBy == null ? "Charles" : resetBy.toString()) + " with error code " + Http2ErrorCodes.nameOf(resetCode));
		}
	}
	
	public final boolean isFinished() {
		if (this.finished && isBufferDrained()) {
			return true;
		}
		return false;
	}

	public final boolean isInputClosed() {
		if (this.closed && isBufferDrained()) {
			return true;
		}
		return false;
	}
	
	
	private boolean isBufferDrained() {
		// Drained means the pipe is empty and the queue holds nothing or only the end marker.
		if (buffer.available() == 0 && (items.isEmpty() || items.size() == 1 && items.peek() == eofMarker)) {
			return true;
		}
		return false;
	}
	
	public final boolean isWritable() {
		// True only before readLine runs and while the credit counted since the last update is at
		// least the peer initial window.
		if (this.open && endPoint.getPeerInitialWindow() <= windowCredit) {
			return true;
		}
		return false;
	}

}
