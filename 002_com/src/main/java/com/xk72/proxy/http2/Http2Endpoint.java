package com.xk72.proxy.http2;

import java.io.IOException;
import java.io.InterruptedIOException;

import lombok.Generated;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

/**
 * Encapsulates the state for one side (either the client of mitm, or the
 * server).
 * 
 */
@Slf4j
class Http2Endpoint {

	final HeaderBlockDecoder getEncoder() {
		return encoder;
	}

	private final EndpointType endpointType;
	private final String name;

	public final int getMaxConcurrentStreams() {
		return localSettings[2];
	}

	private final com.xk72.proxy.io.FrameInput channel;
	private final com.xk72.proxy.io.HttpHeaderWriter socket;

	private final HeaderBlockDecoder encoder = new HeaderBlockDecoder();
	private final HpackDecoder decoder = new HpackDecoder();

	private final int[] localSettings = new int[] { 4096, 1, -1, 65535, 16 * 1024, -1 };
	private final int[] remoteSettings = new int[] { 4096, 1, -1, 65535, 16 * 1024, -1 };

	private volatile int maxFrameSize = 16 * 1024;

	private volatile int sendStreamWindow = 65535;

	private volatile int peerWindowSize = 65535;

	private int lastWindowSize = 0;
	private int pendingWindowUpdate = 0;

	private int connectionWindow = 0;

	private boolean settingsAcked = false;

	private boolean closed = false;

	private volatile int lastStreamId = -1;

	private volatile int lastPushPromiseId = -1;

	public Http2Endpoint(EndpointType endpointType, String name, com.xk72.proxy.io.FrameInput channel, com.xk72.proxy.io.HttpHeaderWriter socket) {
		this.endpointType = endpointType;
		this.name = name;

		this.channel = channel;
		this.socket = socket;
	}

	/** Called once our SETTINGS frame has been sent; wakes waiting writers. */
	private synchronized void markSettingsAcked() {
		if (!settingsAcked) {
			settingsAcked = true;
			notifyAll();
		}
	}

	public synchronized void awaitSettingsAck() throws InterruptedException {
		while (!settingsAcked) {
			wait();
		}
	}

	/** Stores the SETTINGS values advertised by the peer. */
	public final void applyRemoteSettings(Frame frame) {
		final byte[] bytes = frame.getBytes();

		int offset = 9;
		while (offset + 6 <= bytes.length) {
			final int id = (((bytes[offset++] & 0xFF) << 8) + ((bytes[offset++]) & 0xFF));
			final int value = Frame.readInt(bytes, offset);
			offset += 4;

			if (id == 0)
				throw new IllegalStateException("Illegal settings id " + id);
			if (id <= remoteSettings.length) {
				remoteSettings[id - 1] = value;
			}

			// HEADER_TABLE_SIZE
			if (id == 1) {
				encoder.setMaxHeaderTableSize(value);
			}

			// INITIAL_WINDOW_SIZE
			if (id == 4) {
				this.peerWindowSize = value;
			}
		}
	}

	/** Applies the SETTINGS values of this side. */
	public final void applyLocalSettings(Frame frame) {
		final byte[] bytes = frame.getBytes();

		int offset = 9;
		while (offset + 6 <= bytes.length) {
			final int id = (((bytes[offset++] & 0xFF) << 8) + ((bytes[offset++]) & 0xFF));
			final int value = Frame.readInt(bytes, offset);
			offset += 4;

			if (id == 0)
				throw new IllegalStateException("Illegal settings id " + id);
			if (id <= localSettings.length) {
				localSettings[id - 1] = value;
			}

			// HEADER_TABLE_SIZE
			if (id == 1) {
				decoder.setHeaderTableSize(value);
			}

			// INITIAL_WINDOW_SIZE
			if (id == 4) {
				setStreamWindowSize(value);
			}

			if (id == 5) {
				if (value >= 16 * 1024 && value <= 16 * 1024 * 1024 - 1)
					this.maxFrameSize = value;
				else
					log.warn("{} advertised out-of-range SETTINGS_MAX_FRAME_SIZE {}, ignoring", this, value);
			}
		}
	}

	public synchronized final void setWindowSize(int windowSize) {
		if (windowSize > 65535)
			throw new IllegalStateException("Bad flow control window size " + (65535 - windowSize));
		this.lastWindowSize = windowSize;

		final int extra = this.pendingWindowUpdate - windowSize;
		if (extra > 0) {
			sendWindowUpdate(0, extra, true);
			this.pendingWindowUpdate -= extra;
		}
	}

	/**
	 * Something was acknowledged - so move the pending window. It may increase
	 * somewhat above the window size. e.g. if window size is 1000 it may be at
	 * 1500 if 500 bytes arrived and where acknowledged.
	 */
	public final void addPendingWindowUpdate(int num) {
		synchronized (this) {
			this.pendingWindowUpdate += num;
			if (this.pendingWindowUpdate >= 65535) {
				setWindowSize(lastWindowSize);
			}
		}
	}

	/**
	 * Acknowledge received data.
	 * 
	 * @param flush - true if a flush is performed
	 * @return window update to set in the neighboured stream
	 */
	public final int acknowledgeData(int streamId, int num, int stream, boolean flush) {
		addPendingWindowUpdate(num);
		num += stream;
		if (flush) {
			final int buffersize = Math.min(65535, peerWindowSize / 4);
			if (num + buffersize > peerWindowSize) {
				sendWindowUpdate(streamId, num, true);
				num = 0;
			}
		}
		return num;
	}

	public final int consumeWindow(int streamId, int num, int stream, boolean flush) {
		final int newStream = stream - num;
		if (newStream > stream) {
			sendWindowUpdate(streamId, stream + Integer.MAX_VALUE, flush);
			return -Integer.MAX_VALUE;
		} else {
			sendWindowUpdate(streamId, num, flush);
			return newStream;
		}
	}

	@SneakyThrows
	private void sendWindowUpdate(int streamId, int num, boolean flush) {
		try {
			awaitSettingsAck();
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
		final byte[] bytes = new byte[4]; // write window size
		Frame.writeStreamId(bytes, 0, num);
		final Frame wu = new Frame(Frame.Type.WINDOW_UPDATE, (byte) 0, streamId, bytes, 0, bytes.length);
		if (flush)
			sendFrame(wu);
		else
			Frame.write(this, wu);
	}

	public final void sendFrame(Frame frame) {
		Frame.write(this, frame);
		if (frame.getType() == Frame.Type.SETTINGS)
			markSettingsAcked();
	}

	/**
	 * modifies the stream window size in effect (synchronizes since we wait on
	 * this lock to increase window)
	 */
	private synchronized void setStreamWindowSize(int windowSize) {
		this.sendStreamWindow = windowSize;
		// notify a possible awaitSendWindow() thread
		notifyAll();
	}

	public final synchronized int consumeConnectionWindow(int streamId) {
		if (streamId != 0) {
			final int newWindow = this.connectionWindow - streamId;
			if (newWindow > this.connectionWindow)
				throw new IllegalStateException();
			this.connectionWindow = newWindow;
			// notify waiting senders
		}
		notifyAll();
		return this.connectionWindow;
	}

	@SneakyThrows
	public synchronized int awaitSendWindow(int strSendWindow, Http2OutputStream out) {
		WindowSnapshot snapshot = computeWindowSnapshot(strSendWindow, out);
		int want = snapshot.getAvailable();

		long timeOfLastGrowth = System.currentTimeMillis();
		while (want <= 0) {
			checkProgress(timeOfLastGrowth, out);

			WindowSnapshot baseline = snapshot;
			try {
				wait(1000);
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}

			snapshot = computeWindowSnapshot(strSendWindow, out);
			want = snapshot.getAvailable();

			boolean growth = hasAnyWindowGrowth(baseline, snapshot);
			if (growth) {
				timeOfLastGrowth = System.currentTimeMillis();
			}
		}

		this.connectionWindow += want;
		return want;
	}

	private boolean hasAnyWindowGrowth(WindowSnapshot baseline, WindowSnapshot current) {
		boolean growth = false;
		if (baseline.getConnectionWindow() <= 0 && current.getConnectionWindow() > baseline.getConnectionWindow()) {
			growth = true;
		}
		if (baseline.getStreamWindow() <= 0 && current.getStreamWindow() > baseline.getStreamWindow()) {
			growth = true;
		}
		return growth;
	}

	private void checkProgress(long timeOfLastGrowth, Http2OutputStream out) throws IOException {
		long timeWithoutProgress = System.currentTimeMillis() - timeOfLastGrowth;
		if (timeWithoutProgress > 10000) {
			throw new IOException("Stream " + out.getStreamId() + " not progressing.");
		}
	}

	private WindowSnapshot computeWindowSnapshot(int strSendWindow, Http2OutputStream out) throws InterruptedIOException {
		if (closed) {
			throw new InterruptedIOException();
		}

		int connectionAvailable = 65535 - this.connectionWindow;
		if (connectionAvailable < 0 && this.connectionWindow < 0) {
			connectionAvailable = Integer.MAX_VALUE;
		}

		int streamWindowSize = out.getWindowSize();
		int streamAvailable = this.sendStreamWindow - streamWindowSize;
		if (streamAvailable < 0 && streamWindowSize < 0) {
			streamAvailable = Integer.MAX_VALUE;
		}

		int available = minWindow(strSendWindow, connectionAvailable, streamAvailable);

		return new WindowSnapshot(connectionAvailable, streamAvailable, available);
	}

	private static int minWindow(int want, int a, int b) {
		return Math.min(Math.min(want, a), b);
	}


	public synchronized final void close() {
		closed = true;
		notifyAll();
	}

	@Override
	public String toString() {
		return this.name + " " + this.endpointType;
	}

	@Generated
	public final EndpointType getEndpointType() {
		return this.endpointType;
	}

	@Generated
	public final com.xk72.proxy.io.FrameInput getChannel() {
		return this.channel;
	}

	@Generated
	public final com.xk72.proxy.io.HttpHeaderWriter getSocket() {
		return this.socket;
	}

	@Generated
	public final HpackDecoder getDecoder() {
		return this.decoder;
	}

	@Generated
	public final int[] getLocalSettings() {
		return this.localSettings;
	}

	@Generated
	public final int[] getRemoteSettings() {
		return this.remoteSettings;
	}

	@Generated
	public final int getMaxFrameSize() {
		return this.maxFrameSize;
	}

	@Generated
	public final int getPeerWindowSize() {
		return this.peerWindowSize;
	}

	@Generated
	public final int getLastStreamId() {
		return this.lastStreamId;
	}

	@Generated
	public final void setLastStreamId(int lastStreamId) {
		this.lastStreamId = lastStreamId;
	}

	@Generated
	public final void setLastPushPromiseId(int lastPushPromiseId) {
		this.lastPushPromiseId = lastPushPromiseId;
	}
}
