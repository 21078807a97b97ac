/*
 * Opens an HTTP/2 session over an existing remote connection and hands out streams on it. The
 * constructor runs the handshake in order: preface, our SETTINGS, the server's first frame taken
 * as its settings, then an acknowledgement. Only after that does it start a background task that
 * reads server frames. Each newStream call takes the next odd stream id, registers a client/remote
 * sink pair in the streams map, and returns the handler and stream ends. The streams map is both
 * the lock and the wait/notify monitor. Stream handlers remove themselves on close, while close()
 * resets every stream, waits for the map to empty, then sends GOAWAY and closes the connection.
 */
package com.xk72.proxy.http2;

import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpRemoteConnection;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.IoStreamFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PooledHttp2Connection {

    static final Logger LOG = LoggerFactory.getLogger(PooledHttp2Connection.class);
    /**
     * Fixed client connection preface that HTTP/2 requires as the first bytes on the connection.
     */
    private static final byte[] connectionPreface = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n".getBytes();
    private final HttpRemoteConnection httpConnection;
    private final ProxyEvent proxyEvent; // Passed to all streams we initiate from this connection
    /**
     * Client-side endpoint that is not bound to the remote socket; its writer comes from a fresh
     * IoStreamFactory.
     */
    private final UnlimitedEndpoint clientSession;
    /**
     * Endpoint that reads and writes the remote HTTP connection.
     */
    private final Http2Endpoint serverEndpoint;
    /**
     * Shared by every ThrottledOutputStream this connection creates.
     */
    private final StreamIdTracker flowLock = new StreamIdTracker();
    /**
     * 0 until the first stream; afterwards the last id handed out. It is only changed while
     * holding the streams lock.
     */
    volatile int lastStreamId = 0;
    /**
     * Raised by setMaxStreamId and awaited by awaitStreamId, both under the streams lock.
     */
    private volatile int maxStreamId = 0;
    /**
     * Keyed by stream id. All access synchronizes on the map itself, and its monitor also carries
     * the wait/notify used by close, awaitStreamId and PooledHttp2Stream.close.
     */
    final Map<Integer, StreamPair> streams = new HashMap<>();

    public PooledHttp2Connection(HttpRemoteConnection httpConnection, ProxyEvent proxyEvent) throws IOException {
        this.httpConnection = httpConnection;
        this.proxyEvent = proxyEvent;

        String description = httpConnection.describe();
        this.clientSession = new UnlimitedEndpoint(this, Http2Endpoint.EndpointType.CLIENT, description,
            new FieldsWriter(new IoStreamFactory()));

        this.serverEndpoint = new Http2Endpoint(Http2Endpoint.EndpointType.SERVER, description,
            httpConnection.getReader(), httpConnection.getWriter());

        // Send connection preface
        httpConnection.getWriter().write(connectionPreface, 0, connectionPreface.length);

        // Send settings to the server: disable push and raise the initial window size
        byte[] payload = new byte[12]; // two settings of six bytes each
        // Each setting is a 16-bit id followed by a 32-bit value: bytes 0-5 set id 2
        // (SETTINGS_ENABLE_PUSH) to 0, and bytes 6-11 set id 4 (SETTINGS_INITIAL_WINDOW_SIZE) to
        // Integer.MAX_VALUE.
        Frame.writeShort(payload, 0, (short) 2);
        Frame.writeInt(payload, 2, 0);
        Frame.writeShort(payload, 6, (short) 4);
        Frame.writeInt(payload, 8, Integer.MAX_VALUE);
        // Flags 0 and stream 0, so this is a connection-level SETTINGS frame.
        Frame settings = new Frame(Frame.Type.SETTINGS, (byte) 0, 0, payload, 0, payload.length);
        // Both endpoint records take these settings before the frame goes out.
        serverEndpoint.applyRemoteSettings(settings);
        clientSession.applyLocalSettings(settings);
        serverEndpoint.sendFrame(settings);
        serverEndpoint.setWindowSize(-16711680);

        // Receive server's settings
        settings = Frame.readFrame(serverEndpoint.getTransport(), new byte[16]);
        // Mirrors the outgoing case: the server's settings become the client session's remote
        // settings and the server endpoint's local ones.
        clientSession.applyRemoteSettings(settings);
        serverEndpoint.applyLocalSettings(settings);

        // Acknowledge server's settings to place them into effect
        serverEndpoint.sendFrame(new Frame(Frame.Type.SETTINGS, (byte) 1, 0, new byte[0], 0, 0));

        // Read frames from the server in the background
        BackgroundExecutor.submit(new PooledHttp2ConnectionTask(this, "Server for repeat", this.serverEndpoint, this.clientSession,
            new ProfilePathDocumentListener(this),
            new SettingsFrameDecoder(this)));
    }

    /*package*/ StreamPair getStream(final int streamId) {
        // Returns null for an id with no registered pair, including ids already closed and
        // removed.
        synchronized (streams) {
            return streams.get(streamId);
        }
    }

    @SneakyThrows
    public void close() {
        synchronized (streams) {
            // Reset every stream
            for (final StreamPair pair : streams.values()) {
                // Client sides are all reset before any remote side; an IOException from one
                // stream is logged and the loop goes on.
                try {
                    pair.getClient().onReset(0, null);
                } catch (IOException e) {
                    LOG.debug("Error resetting client stream during close", e);
                }
            }
            for (final StreamPair pair : streams.values()) {
                try {
                    pair.getRemote().onReset(0, null);
                } catch (IOException e) {
                    LOG.debug("Error resetting remote stream during close", e);
                }
            }
            // Wait until every stream has been closed and removed
            while (!streams.isEmpty()) {
                try {
                    // wait() releases the map's monitor, so PooledHttp2Stream.close can remove
                    // entries and notify; the loop rechecks the map after each wakeup.
                    streams.wait();
                } catch (InterruptedException e) {
                    // An interrupt abandons the wait and surfaces as an InterruptedIOException,
                    // thrown without declaration through @SneakyThrows.
                    throw new InterruptedIOException();
                }
            }
        }

        // All streams now closed
        if (httpConnection.isActive()) {
            try {
                // GOAWAY payload: last stream id 0 in bytes 0-3 and error code 0 in bytes 4-7.
                // Nothing is sent when the connection is no longer active.
                byte[] payload = new byte[8];
                Frame.writeStreamId(payload, 0, 0);
                Frame.writeInt(payload, 4, 0);
                serverEndpoint.sendFrame(new Frame(Frame.Type.GOAWAY,
                    (byte) 0x0, 0, payload, 0, payload.length));
            } finally {
                // Runs even if sending GOAWAY throws, so the remote connection is closed either
                // way.
                httpConnection.close();
            }
        }
    }

    public boolean isOpen() {
        return httpConnection.isActive();
    }

    /**
     * Blocks until setMaxStreamId has raised the maximum to at least streamId. For example, with
     * the maximum at 3, a call for 5 waits until setMaxStreamId(5) or higher.
     */
    protected void awaitStreamId(int streamId) {
        synchronized (streams) {
            try {
                // An interrupt ends the wait early and is logged with the interrupt status kept, so
                // the caller may continue before the id is reached.
                while (maxStreamId < streamId) {
                    streams.wait();
                }
            } catch (InterruptedException e) {
                LOG.debug("Interrupted waiting for stream id {}", streamId, e);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Overwrites the maximum rather than only raising it, and wakes every waiter on the map;
     * close() also wakes but simply rechecks whether the map is empty.
     */
    protected void setMaxStreamId(int streamId) {
        synchronized (streams) {
            maxStreamId = streamId;
            streams.notifyAll();
        }
    }

    public Http2StreamPair newStream(byte[] data) {
        final int streamId;
        final Http2InputStream clientRead;
        final Http2InputStream serverRead;
        final Http2OutputStream serverWrite;
        final ThrottledOutputStream clientThrottled;
        // Id allocation and registration happen under one lock, so ids are unique: 0 gives 1, then
        // 3, 5 and so on. The pair is in the map before any data is fed.
        synchronized (streams) {
            int previousStreamId = this.lastStreamId;
            if (previousStreamId == 0) {
                streamId = 1;
            } else {
                streamId = previousStreamId + 2;
            }
            lastStreamId = streamId;
            clientRead = new Http2InputStream(streamId, clientSession);
            serverRead = new Http2InputStream(streamId, serverEndpoint);
            serverWrite = new Http2OutputStream(null, streamId,
                serverRead, clientSession); // no lock for writes to the client side
            // The throttled writer toward the server gets this connection, the shared flowLock,
            // and both the previous and the new id; for the first stream the previous id is 0.
            clientThrottled = new ThrottledOutputStream(this, flowLock, streamId,
                clientRead, serverEndpoint, previousStreamId, streamId);
            StreamPair pair = new StreamPair(
                new StreamEventRelay(clientRead, clientThrottled),
                new StreamEventRelay(serverRead, serverWrite));
            streams.put(streamId, pair);
        }

        // Feed the initial bytes (or an empty chunk) to the client side
        if (data != null) {
            clientRead.receiveBytes(data);
        } else {
            // A null argument becomes an empty chunk, so the client read side always receives
            // exactly one initial chunk.
            clientRead.receiveBytes(new byte[0]);
        }
        // copyTimings is true only for stream 1, so only the first stream on this connection
        // carries the connection's setup timings.
        PooledHttp2Stream streamHandler = new PooledHttp2Stream(this, httpConnection, proxyEvent,
            streamId == 1, serverRead, clientThrottled, streamId);
        return new Http2StreamPair(streamHandler, clientRead, serverWrite);
    }

}
