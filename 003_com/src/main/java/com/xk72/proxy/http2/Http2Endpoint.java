/*
 * Tracks the state of one side of a proxied HTTP/2 connection: the SETTINGS values each side
 * announced, the header encoder and decoder, and flow-control windows for both directions.
 * Incoming SETTINGS go through applyRemoteSettings or applyLocalSettings. Received data is counted
 * by acknowledgeData and releaseWindow, which send WINDOW_UPDATE frames through one shared buffer.
 * Senders reserve space with allocateWindow and hand it back with decrementSendWindow, waiting on
 * this object's monitor. markSettingsAcked, setPeerWindowSize, decrementSendWindow and close all
 * call notifyAll to wake threads blocked in awaitSettingsAck or allocateWindow.
 */
package com.xk72.proxy.http2;

import java.io.IOException;
import java.io.InterruptedIOException;

import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.SneakyThrows;

/**
 * Contains information about one endpoint of an HTTP/2 multiplexed connection.
 */
@RequiredArgsConstructor
class Http2Endpoint {

    @Getter
    private final EndpointType endpointType;

    /**
     * Used only by toString, to label the endpoint.
     */
    private final String name;
    @Getter
    private final HttpHeaderInputStream transport;
    @Getter
    private final FieldsWriter listener;
    /**
     * Table size follows SETTINGS id 1 from applyRemoteSettings.
     */
    private final HeaderDecoder decoder = new HeaderDecoder();
    @Getter
    private final HeaderCompressor encoder = new HeaderCompressor();

    /**
     * Local settings.
     */
    @Getter
    private final int[] localSettings = {4096, 1, -1, 65535, 16384, -1};

    /**
     * Remote settings.
     */
    @Getter
    private final int[] remoteSettings = {4096, 1, -1, 65535, 16384, -1};

    /**
     * Maximum frame size.
     */
    @Getter
    private volatile int maxFrameSize = 16384;

    private volatile int peerWindowSize = 65535; // (only write while holding lock on Endpoint)
    @Getter
    private volatile int initialWindowSize = 65535; // (as remote stream window size)

    // RECEIVE PROTOCOL DATA
    private int windowSize = 0; // (only write while holding lock on Endpoint)
    /**
     * Received bytes not yet returned to the peer with a connection-level WINDOW_UPDATE.
     */
    private int pendingWindowUpdate = 0;

    // Connection flow control: amount of data sent that the peer has not yet released
    private int sendWindow = 0; // (only write while holding lock on Endpoint)

    // Reused buffer for WINDOW_UPDATE frames
    private final byte[] windowUpdateFrame = new Frame(Frame.Type.WINDOW_UPDATE, (byte)0x0, 0, new byte[4], 0, 4).getData();

    /**
     * Set by the first SETTINGS frame passed to sendFrame; never cleared.
     */
    private boolean settingsAcked = false;

    private boolean closed = false;

    @Getter
    @Setter
    private volatile int lastStreamId = -1;

    @Getter
    @Setter
    private volatile int peerLastStreamId = -1;

    /**
     * Bumped by every decrementSendWindow call so allocateWindow can tell a slow stream from a
     * stalled one.
     */
    private volatile long progressCount = 0;

    HeaderDecoder getDecoder() {
        return decoder;
    }

    public int getMaxConcurrentStreams() {
        // Index 2 holds SETTINGS id 3.
        return localSettings[2];
    }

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

    public void applyRemoteSettings(Frame frame) {
        byte[] data = frame.getData();
        // Skips the 9-byte frame header; each setting is a 2-byte id followed by a 4-byte value,
        // and a trailing fragment under 6 bytes is ignored.
        int p = 9;
        while (p + 6 <= data.length) {
            int id = ((data[p++] & 255) << 8) + (data[p++] & 255);
            int value = Frame.readInt(data, p);
            p += 4;
            if (id == 0) {
                throw new IllegalStateException("Illegal settings id " + id);
            }
            checkSettingValue(id, value);
            // Ids above 6 are validated but not stored.
            if (id <= remoteSettings.length) {
                remoteSettings[id - 1] = value;
            }
            if (id == 0x01) {
                decoder.setMaxTableSize(value);
            }
            if (id == 0x04) {
                initialWindowSize = value;
            }
        }
    }

    public void applyLocalSettings(Frame frame) {
        byte[] data = frame.getData();
        int p = 9;
        while (p + 6 <= data.length) {
            int id = ((data[p++] & 255) << 8) + (data[p++] & 255);
            int value = Frame.readInt(data, p);
            p += 4;
            if (id == 0) {
                throw new IllegalStateException("Illegal settings id " + id);
            }
            checkSettingValue(id, value);
            if (id <= localSettings.length) {
                localSettings[id - 1] = value;
            }
            if (id == 0x01) {
                encoder.setTableSize(value);
            }
            if (id == 0x04) {
                setPeerWindowSize(value);
            }
            if (id == 0x05) {
                maxFrameSize = value;
            }
        }
    }

    private static void checkSettingValue(int id, int value) {
        if (id == 0x04 && value < 0) {
            throw new IllegalStateException("Illegal initial window size " + (value & 0xFFFFFFFFL));
        }
        if (id == 0x05 && (value < 16384 || value > 16777215)) {
            throw new IllegalStateException("Illegal max frame size " + (value & 0xFFFFFFFFL));
        }
    }

    public synchronized void setWindowSize(int windowSize) {
        if (windowSize > 65535) {
            throw new IllegalStateException("Bad flow control window size " + (65535 - windowSize));
        }

        this.windowSize = windowSize;
        int update;
        // Sends the part of pendingWindowUpdate above windowSize on stream 0; e.g. pending 70000
        // with windowSize 0 sends 70000 and leaves 0 pending.
        if ((update = pendingWindowUpdate - windowSize) > 0) {
            writeWindowUpdate(0, update, true);
            pendingWindowUpdate = pendingWindowUpdate - update;
        }
    }

    /**
     * Records received data and sends window updates once enough has
     * accumulated. Returns the amount still unacknowledged for the stream.
     */
    public final int acknowledgeData(int streamId, int unreleasedAcknowledgedSize, int check, boolean flush) {
        synchronized (this) {
            // Connection-level credit is batched and only sent once at least 65535 bytes are
            // pending.
            pendingWindowUpdate += unreleasedAcknowledgedSize;
            if (pendingWindowUpdate >= 65535) {
                setWindowSize(windowSize);
            }
        }

        check = check + unreleasedAcknowledgedSize;

        // Stream-level update is sent once the unacknowledged count passes the initial window
        // minus a quarter of it, capped at 65535; with 65535 that is when check exceeds 49152, and
        // the count resets to 0.
        if (flush && (check + Math.min((65535), (initialWindowSize / 4))) > initialWindowSize) {
            writeWindowUpdate(streamId, check, true);
            check = 0;
        }
        return check;
    }

    public final int releaseWindow(int streamId, int size, int check, boolean flush) throws IOException {
        // A result larger than check means the subtraction wrapped, so the update uses check +
        // 0x7FFFFFFF and the returned count is pinned at -0x7FFFFFFF.
        if ((check - size) > check) {
            writeWindowUpdate(streamId, check + 0x7FFFFFFF, flush);
            return -0x7FFFFFFF;
        } else {
            writeWindowUpdate(streamId, size, flush);
            return check - size;
        }
    }

    @SneakyThrows
    private void writeWindowUpdate(int streamId, int size, boolean flush) {
        // The single frame buffer is shared, so the stream id at offset 5 and the increment at
        // offset 9 are written and sent under its lock.
        synchronized (windowUpdateFrame) {
            Frame.writeStreamId(windowUpdateFrame, 5, streamId);
            Frame.writeStreamId(windowUpdateFrame, 9, size);

            Frame frame = new Frame(windowUpdateFrame);
            if (flush) {
                sendFrame(frame);
            } else {
                Frame.send(this, frame);
            }
        }
    }

    public final void sendFrame(Frame frame) throws IOException {
        Frame.send(this, frame);
        // Any outgoing SETTINGS frame releases threads blocked in awaitSettingsAck.
        if (frame.getType() == Frame.Type.SETTINGS) {
            markSettingsAcked();
        }
    }

    private synchronized void setPeerWindowSize(int peerWindowSize) {
        this.peerWindowSize = peerWindowSize;
        notifyAll();
    }

    public synchronized int decrementSendWindow(int decrement) {
        if (decrement != 0) {
            int newSendWindow = sendWindow - decrement;
            // A result larger than the old value means the subtraction wrapped.
            if (newSendWindow > sendWindow) {
                throw new IllegalStateException();
            }
            sendWindow = newSendWindow;
        }
        progressCount++;
        notifyAll();
        return sendWindow;
    }

    /**
     * For checking whether data can be sent, and for acknowledging data as
     * having been sent.
     */
    public synchronized int allocateWindow(int streamId, Http2OutputStream stream, boolean block) throws IOException {
        int window = availableWindow(streamId, stream);

        // Blocking mode waits in one-second slices until space opens, close() is called or nothing
        // calls decrementSendWindow for over ten seconds.
        if (block) {
            long lastProgressCount = progressCount;
            long timerStart = System.currentTimeMillis();

            while (window <= 0) {
                if (System.currentTimeMillis() - timerStart > 10 * 1000) {
                    throw new IOException("Stream " + stream.getStreamId() + " not progressing.");
                }
                try {
                    wait(1000);
                } catch (InterruptedException ie) {
                    throw new InterruptedIOException();
                }
                window = availableWindow(streamId, stream);

                // Any progress on the connection restarts the ten-second stall timer.
                if (progressCount != lastProgressCount) {
                    lastProgressCount = progressCount;
                    timerStart = System.currentTimeMillis();
                }
            }
        } else if (window < streamId) {
            window = 0;
        }
        // mark the window space as being used
        sendWindow += window;
        return window;
    }

    private int availableWindow(int streamId, Http2OutputStream stream)  throws InterruptedIOException {
        // After close() every waiter woken by notifyAll fails here instead of waiting on.
        if (closed) {
            throw new InterruptedIOException();
        }

        int connection = 65535 - sendWindow;
        // Both negative means 65535 - sendWindow overflowed, so the window is treated as
        // unlimited.
        if (connection < 0 && sendWindow < 0) {
            connection = 0x7FFFFFFF;
        }

        int stream2 = stream.getSendWindow();
        // Same overflow clamp, using the peer's initial window against the stream's outstanding
        // data.
        int peer = peerWindowSize - stream2;
        if (peer < 0 && stream2 < 0) {
            peer = 0x7FFFFFFF;
        }

        return minWindow(streamId, connection, peer);
    }

    private static int minWindow(int window1, int window2, int peerWindow) {
        return Math.min(Math.min(window1, window2), peerWindow);
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    @Override
    public String toString() {
        return name + " " + endpointType;
    }

    /**
     * Which side of the proxied HTTP/2 connection an endpoint faces.
     */
    enum EndpointType {
        CLIENT, SERVER
    }
}
