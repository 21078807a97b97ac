/*
 * Sets up an HTTP/2 session over an upstream relay connection. It sends the preface and its own
 * SETTINGS, reads the server's first frame as its SETTINGS, acknowledges it and starts a
 * background task that relays frames between a local client endpoint and the server endpoint.
 * newStream hands out odd stream ids in order and, for each id, cross-wires a completion side on
 * the client endpoint with a proxy side on the server endpoint, recording both in streamPairs.
 * That map is also the monitor for awaitStream and acknowledgeStream, which release header writes
 * in stream-id order. close waits until the map is empty, then sends GOAWAY and disconnects.
 */
package com.xk72.proxy.http2;

import com.app.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpRelayHandler;
import com.xk72.proxy.io.HttpHeaderWriter;
import com.xk72.proxy.io.OutputTarget;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens an HTTP/2 connection over an upstream connection and issues requests on successive
 * client-initiated streams of it.
 */
public final class PooledHttp2Connection {
    static final Logger log = LoggerFactory.getLogger(PooledHttp2Connection.class);
    /**
     * The HTTP/2 client connection preface, which must come before any frame.
     */
    private static final byte[] PREFACE = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n".getBytes();

    private final HttpRelayHandler connection;
    private final ProxyEvent event;

    private final ClientEndpoint clientEndpoint;
    private final Http2Endpoint serverEndpoint;

    private final StreamIdSet streamIds = new StreamIdSet();
    /**
     * Highest id handed out so far. 0 means none yet, so ids run 1, 3, 5 and so on.
     */
    private volatile int lastStreamId = 0;
    /**
     * Id of the latest stream whose HEADERS write has finished. awaitStream compares against it
     * under the streamPairs monitor.
     */
    volatile int acceptedStreamId = 0;
    /**
     * Guarded by synchronizing on the map itself, which is also the wait/notify monitor.
     */
    final Map<Integer, StreamPair> streamPairs = new HashMap<>();

    public PooledHttp2Connection(HttpRelayHandler connection, ProxyEvent event) throws IOException {
        this.connection = connection;
        this.event = event;

        String reportedName = this.connection.getName();
        this.clientEndpoint = new ClientEndpoint(this, Http2Endpoint.EndpointType.CLIENT, reportedName, new HttpHeaderWriter(new OutputTarget()));
        this.serverEndpoint = new Http2Endpoint(Http2Endpoint.EndpointType.SERVER, reportedName, this.connection.getInput(), this.connection.getOutput());

        this.connection.getOutput().write(PREFACE, 0, PREFACE.length);
        // Two 6-byte settings, each a 2-byte id and a 4-byte value: ENABLE_PUSH (id 2) set to 0
        // turns server push off, and INITIAL_WINDOW_SIZE (id 4) set to 2^31-1 is the largest
        // window allowed.
        byte[] settingsFrameBytes = new byte[12];
        Frame.writeShort(settingsFrameBytes, 0, (short) 2);
        Frame.writeInt(settingsFrameBytes, 2, 0);
        Frame.writeShort(settingsFrameBytes, 6, (short) 4);
        Frame.writeInt(settingsFrameBytes, 8, Integer.MAX_VALUE);
        Frame settingsFrame = new Frame(Frame.Type.SETTINGS, (byte) 0, 0, settingsFrameBytes, 0, settingsFrameBytes.length);
        // The same SETTINGS frame is applied to both endpoints before it is sent, so the local
        // view matches what the server is told.
        this.serverEndpoint.applyRemoteSettings(settingsFrame);
        this.clientEndpoint.applyLocalSettings(settingsFrame);
        this.serverEndpoint.sendFrame(settingsFrame);
        this.serverEndpoint.setWindowSize(-0xFF0000);

        byte[] buf = new byte[16];
        // Under the HTTP/2 preface rules, the server's first frame is its SETTINGS. It is applied
        // to both endpoints.
        Frame serverSettingsFrame = Frame.read(this.serverEndpoint.getChannel(), buf);
        this.clientEndpoint.applyRemoteSettings(serverSettingsFrame);

        this.serverEndpoint.applyLocalSettings(serverSettingsFrame);
        // Flag 1 is ACK: an empty SETTINGS frame carrying it acknowledges the server's settings.
        this.serverEndpoint.sendFrame(new Frame(Frame.Type.SETTINGS, (byte) 1, 0, new byte[0], 0, 0));

        // From here on, frame relaying runs on a background thread, and the constructor returns
        // once the settings exchange is done.
        BackgroundExecutor.submit(new PooledConnectionTask(this, "Server for repeat", this.serverEndpoint, this.clientEndpoint, new StreamLookup(this), new FrameFactory(this)));
    }

    /**
     * Returns null when no pair is recorded for the id.
     */
    final StreamPair getStreamPair(int streamId) {
        synchronized (this.streamPairs) {
            return this.streamPairs.get(streamId);
        }
    }

    public final void close() throws InterruptedIOException {
        // Flushes every request sink, then every response sink, and then blocks until the map is
        // empty. wait releases the lock so that pairs can be removed. An interrupt becomes
        // InterruptedIOException, so no GOAWAY is sent.
        synchronized (this.streamPairs) {
            for (StreamPair pair : this.streamPairs.values()) {
                pair.getRequest().flush();
            }
            for (StreamPair pair : this.streamPairs.values()) {
                pair.getResponse().flush();
            }
            while (!this.streamPairs.isEmpty()) {
                try {
                    this.streamPairs.wait();
                } catch (final InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        }
        if (this.connection.isConnected()) {
            try {
                // The GOAWAY payload carries last stream id 0 and error code 0 (NO_ERROR).
                // disconnect sits in finally, so the link is closed even if the send throws.
                byte[] goAwayFrameBytes = new byte[8];
                Frame.writeStreamId(goAwayFrameBytes, 0, 0);
                Frame.writeInt(goAwayFrameBytes, 4, 0);
                this.serverEndpoint.sendFrame(new Frame(Frame.Type.GOAWAY, (byte) 0, 0, goAwayFrameBytes, 0, goAwayFrameBytes.length));
            } finally {
                this.connection.disconnect();
            }
        }
    }

    public final boolean isSecure() {
        return this.connection.isConnected();
    }

    /**
     * Blocks until the stream before this one has written its headers, so that new streams open in
     * increasing id order. Example: stream 5 passes previousStreamId 3 and waits until
     * acceptedStreamId is at least 3. Stream 1 passes 0 and returns at once. An interrupt is only
     * logged, and the caller goes ahead anyway.
     */
    protected final void awaitStream(int previousStreamId) {
        synchronized (this.streamPairs) {
            try {
                while (this.acceptedStreamId < previousStreamId) {
                    this.streamPairs.wait();
                }
            } catch (final InterruptedException e) {
                log.debug("Interrupted waiting for stream id {}", previousStreamId, e);
            }
        }
    }

    /**
     * Records the id and wakes every waiter. Each waiter rechecks its own previous id.
     */
    protected final void acknowledgeStream(int streamId) {
        synchronized (this.streamPairs) {
            this.acceptedStreamId = streamId;
            this.streamPairs.notifyAll();
        }
    }

    public final StreamResult newStream(byte[] body) {
        Http2InputStream completionInputStream, proxyInputStream;
        Http2OutputStream completionOutputStream;
        PooledOutputStream proxyOutputStream;
        int streamId;
        synchronized (this.streamPairs) {
            int previousStreamId = this.lastStreamId;
            // Example: 0 gives 1, 1 gives 3, 3 gives 5. The whole step runs under the lock, so two
            // callers never get the same id.
            streamId = (previousStreamId == 0) ? 1 : previousStreamId + 2;
            this.lastStreamId = streamId;
            // Each output is built on the opposite side's input: the completion output feeds the
            // proxy input and the proxy output feeds the completion input, so data crosses between
            // the client and server endpoints.
            completionInputStream = new Http2InputStream(streamId, this.clientEndpoint, new StreamTermination());
            proxyInputStream = new Http2InputStream(streamId, this.serverEndpoint, new StreamTermination());
            completionOutputStream = new Http2OutputStream(null, streamId, proxyInputStream, this.clientEndpoint);
            proxyOutputStream = new PooledOutputStream(this, this.streamIds, streamId, completionInputStream, this.serverEndpoint, previousStreamId, streamId);
            // The request sink pairs the local input with the server-bound output. The response
            // sink pairs the server input with the local output.
            this.streamPairs.put(streamId, new StreamPair(new ExchangeStreamSink(completionInputStream, proxyOutputStream), new ExchangeStreamSink(proxyInputStream, completionOutputStream)));
        }

		// The body, or an empty array when it is null, is placed on the local input as the request
		// payload.
		if (body != null){
			completionInputStream.receiveData(body);
		}
		else{
        	completionInputStream.receiveData(new byte[0]);
		}
       
        // streamId == 1 is true only for the first stream on this connection.
        StreamCompletionTask task = new StreamCompletionTask(this, this.connection, this.event, streamId == 1, proxyInputStream, proxyOutputStream, streamId);
        return new StreamResult(task, completionInputStream, completionOutputStream);
    }
}
