/*
 * Tracks one side of a proxied HTTP/2 connection: HPACK codec state, the settings seen in each
 * direction and flow-control counts. The apply methods parse SETTINGS frames into two six-slot
 * arrays. Received settings update the encoder table and the peer initial window, and sent
 * settings update the decoder, the per-stream send window and the frame size. consumeWindow and
 * reduceWindow emit WINDOW_UPDATE frames through one reused frame buffer, while awaitWindow,
 * releaseWindow and cancel coordinate writer threads through this object's monitor. awaitSettings
 * blocks until a SETTINGS frame has gone through sendFrame.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.HttpRequestWriter;

import java.io.IOException;
import java.io.InterruptedIOException;

import lombok.Getter;
import lombok.Setter;

public class Http2ProxyHandler$Http2EndPoint {

	private final @Getter Http2ProxyHandler$Http2EndPoint$EndPointType type;
	private final String name;
	@Getter
	final HttpHeaderInputStream input;
	private final @Getter HttpRequestWriter output;
    
    final HpackEncoder hpackEncoder = new HpackEncoder();
    private final @Getter HpackDecoder hpackDecoder = new HpackDecoder();
    
    // SETTINGS values indexed by setting id - 1; -1 means unlimited
    private final @Getter int[] sentSettings = new int[]{ 4096, 1, 0xffffffff, 65535, 16384, 0xffffffff };
    /**
     * Same layout and defaults as sentSettings, filled by applyReceivedSettings.
     */
    private final @Getter int[] receivedSettings = new int[]{ 4096, 1, 0xffffffff, 65535, 16384, 0xffffffff };
    private volatile @Getter int maxFrameSize = 16384;
    /**
     * Per-stream send limit read by availableWindow; it is replaced under the monitor so waiting
     * writers are woken.
     */
    private volatile int peerWindowSize = 65535; 
    private volatile @Getter int peerInitialWindow = 65535; 
    /**
     * Set by setRemoteWindow; consumeWindow passes it back in once unackedBytes reaches 65535.
     */
    private int localWindow = 0;
    private int unackedBytes = 0; // bytes received but not yet acknowledged with a WINDOW_UPDATE
    private int remoteWindow = 0; // bytes sent to the peer and not yet released
    /**
     * Built once with a 4-byte payload; sendWindowUpdate patches the stream id at offset 5 and the
     * increment at offset 9 in place.
     */
    private byte[] windowUpdateFrame = new Frame(Frame$Type.WINDOW_UPDATE, (byte) 0x00, 0, new byte[4], 0, 4).getBytes();
    private boolean settingsReceived = false;
    private boolean cancelled = false;
    
    private volatile @Getter @Setter int lastIncomingStreamId = -1;
    private volatile @Getter @Setter int lastOutgoingStreamId = -1;
    
    public Http2ProxyHandler$Http2EndPoint(Http2ProxyHandler$Http2EndPoint$EndPointType type, String name, HttpHeaderInputStream input, HttpRequestWriter output) {
    	this.type = type;
    	this.name = name;
    	this.input = input;
    	this.output = output;
    }
    
    private synchronized void markSettingsReceived() {
    	// Only the first SETTINGS frame wakes waiters; later ones change nothing here.
    	if (!settingsReceived) {
    		settingsReceived = true;
    		notifyAll();
    	}
    }
    
    public final synchronized void awaitSettings() throws InterruptedException {
    	while (!settingsReceived) wait();
    }
    

	public final void applyReceivedSettings(Frame frame) {
		byte[] data = frame.getBytes();
		// Each entry is a 2-byte id and a 4-byte value after the 9-byte header; a trailing partial
		// entry is not read.
		for (int i = 9; i + 6 <= data.length;) {
			int id = ((data[i++] & 0xff) << 8) + (data[i++] & 0xff);
			int value = Frame.readInt(data, i);
			i += 4;
			if (id == 0) {
				throw new IllegalStateException("Illegal settings id " + id);
			}
			// Ids above 6 are not stored and match none of the checks below, so they change
			// nothing.
			if (id <= receivedSettings.length) {
				receivedSettings[id - 1] = value;
			}
			if (id == 0x1) {
				hpackEncoder.setTableSize(value);
			}
			if (id == 0x4) {
				this.peerInitialWindow = value; 
			}
		}
	}
	
	public final void applySentSettings(Frame frame) {
		byte[] data = frame.getBytes();
		for (int i = 9; i + 6 <= data.length;) {
			int id = ((data[i++] & 0xff) << 8) + (data[i++] & 0xff);
			int value = Frame.readInt(data, i);
			i += 4;
			if (id == 0) {
				throw new IllegalStateException("Illegal settings id " + id);
			}
			if (id <= sentSettings.length) {
				sentSettings[id - 1] = value;
			}
			if (id == 0x1) {
				hpackDecoder.setTableSize(value);
			}
			// Id 4 changes the per-stream window used by availableWindow and wakes waiters; id 5
			// sets the frame size limit.
			if (id == 0x4) {
				setPeerWindowSize(value);
			}
			if (id == 0x5) {
				maxFrameSize = value;
			}
		}
	}

	public final synchronized void setRemoteWindow(int remote) {
		// Values above 65535 are rejected; the message shows 65535 minus the value, so 70000 reads
		// as -4465.
		if (remote > 65535) {
			throw new IllegalStateException("Bad flow control window size " + (65535 - remote));
		}
		this.localWindow = remote;
		// acknowledge any unacknowledged bytes beyond the new window on the connection
		int extra;
		// For example 70000 unacknowledged bytes with remote 65535 sends a connection increment of
		// 4465 on stream 0 and leaves 65535 counted.
		if ((extra = unackedBytes - remote) > 0) {
			sendWindowUpdate(0/*conn*/, extra, true/*forward*/);
			unackedBytes -= extra;
		}
	}

	 
	public final int consumeWindow(int streamId, int available, int advertisedWindow, boolean sendUpdate) {
		synchronized (this) {
			// Every byte counts toward the connection, even when no stream update is sent; with
			// localWindow still 0, reaching 65535 sends one connection update for all counted
			// bytes and resets the count to 0.
			unackedBytes += available;
			if (unackedBytes >= 65535) {
				setRemoteWindow(localWindow);
			}
		}
		int consumed = advertisedWindow + available;
		// No update unless asked, or while the credit plus min(65535, initial/4) still fits the
		// initial window; with 65535 the margin is 16383, so credit 49152 is held and 49153 is
		// sent.
		if (!sendUpdate || consumed + Math.min(65535, peerInitialWindow / 4) <= peerInitialWindow) {
			// don't send update
			return consumed;
		}
		sendWindowUpdate(streamId, consumed, true/*forward*/);
		// After sending, the caller's credit restarts at zero.
		return 0;
	}
	
	
	public final int reduceWindow(int streamId, int chunk, int advertisedWindow, boolean sendUpdate) {
		// For example advertised 100 and chunk 30 sends an increment of 30 and returns 70.
		int newWindow = advertisedWindow - chunk;
		if (newWindow > advertisedWindow) {
			// a negative chunk: send the largest possible increment instead
			sendWindowUpdate(streamId, advertisedWindow + Integer.MAX_VALUE, sendUpdate);
			return -Integer.MAX_VALUE;
		}
		sendWindowUpdate(streamId, chunk, sendUpdate);
		return newWindow;
	}

	private void sendWindowUpdate(int streamId, int window, boolean forward) {
		// Holding the buffer's lock keeps concurrent callers from mixing one update's id with
		// another's increment; the send happens before the lock is released.
		synchronized (windowUpdateFrame) {
			Frame.writeInt(windowUpdateFrame, 5, streamId);
			Frame.writeInt(windowUpdateFrame, 9, window);
			Frame wu = new Frame(windowUpdateFrame);
			// Both paths end in Frame.send; sendFrame also checks for SETTINGS, which a
			// WINDOW_UPDATE never is.
			if (forward) {
				sendFrame(wu);
			} else {
				Frame.send(this, wu);
			}
		}
	}
	
	public final void sendFrame(Frame wu) {
		Frame.send(this, wu);
		// Sending settings through this endpoint is what releases awaitSettings callers.
		if (wu.getType() == Frame$Type.SETTINGS) {
			markSettingsReceived();
		}
	}

	private synchronized void setPeerWindowSize(int value) {
		peerWindowSize = value;
		this.notifyAll();
	}

	/** reports the DATA frame has been sent taking up <code>length</code> windowSize of the peer connection,
	 * and returns the peer connection windowSize remaining */ 
	public final synchronized int releaseWindow(int length) {
		if (length != 0) {
			// remoteWindow counts bytes reserved by awaitWindow, and this subtracts the bytes
			// reported as sent.
			int r = remoteWindow - length;
			if (r > remoteWindow) throw new IllegalStateException(); // underflow, something went wrong
			remoteWindow = r;
		}
		// wake up listeners for windowSize updates
		this.notifyAll();
		return remoteWindow;
	}
	
	/**
	 * Reserves up to length bytes of send window for stream s and adds them to remoteWindow; the
	 * caller gives them back through releaseWindow.
	 */
	public synchronized int awaitWindow(int length, Http2OutputStream s, boolean partial) throws IOException {
		int peerAvailable = availableWindow(length, s);
		if (partial) {
			// this allows partial writes, waiting until some window is available
			long wait = System.currentTimeMillis();
			// Waits in one-second slices and gives up once more than 2999 ms pass with no window;
			// wait releases the monitor so releaseWindow, setPeerWindowSize or cancel can wake it.
			while (peerAvailable <= 0) {
				if (System.currentTimeMillis() - wait > 2999) {
					throw new IOException("Stream " + s.getStreamId() + " not progressing.");
				}
				try {
					wait(1000);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
				peerAvailable = availableWindow(length, s);
			}
		} else {
			// All or nothing here: asking for 1000 with 600 available reserves 0.
			if (peerAvailable < length) {
				// there isn't enough window to write the whole length
				peerAvailable = 0;
			}
		}
		remoteWindow += peerAvailable;
		return peerAvailable;
	}
	
	private int availableWindow(int length, Http2OutputStream s) throws InterruptedIOException {
		// Checked on every wake-up, so cancel makes waiting writers throw InterruptedIOException.
		if (cancelled) throw new InterruptedIOException();
		// In the unlikely event this reports less than 0 due to overflow, return the max value, with the
		// knowledge that the length won't exceed that anyway
		int connAvailable = 65535 - remoteWindow;
		if (connAvailable < 0 && remoteWindow < 0) connAvailable = Integer.MAX_VALUE;
		int tmpStreamAvailableUnlessCancelled = s.getWindowUsed();
		int tmpStreamAvailable = peerWindowSize - tmpStreamAvailableUnlessCancelled;
		int streamAvailable = tmpStreamAvailable < 0 && tmpStreamAvailableUnlessCancelled < 0 ? Integer.MAX_VALUE : tmpStreamAvailable;
		int peerAvailable = minimum(length, connAvailable, streamAvailable);
		return peerAvailable;
	}

	private static int minimum(int length, int connAvailable, int streamAvailable) {
		return Math.min(Math.min(length, connAvailable), streamAvailable);
	}

	public final synchronized void cancel() {
		this.cancelled = true;
		// to reliably release threads, just re-notify all
		notifyAll();
	}

	@Override
	public String toString() {
		return name + " " + type;
	}

}
