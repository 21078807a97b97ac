/*
 * Drives one HTTP/2 client connection over a RemoteConnection so that recorded requests can be
 * replayed on it. The constructor writes the connection preface and the settings through the
 * server endpoint. It then submits a ConnectionRunner to the background executor, with both
 * endpoints, an Http2WindowSource for stream lookup and a FrameFactory for reading frames.
 * newExchange allocates a stream id, registers a request/response pipe pair in the shared streams
 * map and returns a StreamSession, and Http2ClientStream removes the pair when it closes. The
 * streams map is also the monitor for stream-id bookkeeping and for close(), which waits for the
 * map to drain before sending GOAWAY.
 */
package com.solsavo.repeat;

import com.solsavo.model.RecordedExchange;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.RemoteConnection;
import com.xk72.proxy.http2.DuplexPipe;
import com.xk72.proxy.http2.Frame;
import com.xk72.proxy.http2.Frame$Type;
import com.xk72.proxy.http2.Http2InputStream;
import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.http2.Http2ProxyHandler$Http2EndPoint;
import com.xk72.proxy.http2.Http2ProxyHandler$Http2EndPoint$EndPointType;
import com.xk72.proxy.http2.StreamLock;
import com.xk72.proxy.io.HttpRequestWriter;
import com.xk72.proxy.io.OutputBuffer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

public final class Http2ClientConnection {

    /**
     * HTTP/2 connection preface, written to the sink before any frame. The text is plain ASCII, so
     * the platform charset used by getBytes does not change the bytes.
     */
    private static final byte[] PREFACE = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n".getBytes();

    private final RemoteConnection connection;
    private final ProxyEvent event;
    private final ClientEndPoint clientEndPoint;
    private final Http2ProxyHandler$Http2EndPoint serverEndPoint;
    private final StreamLock lock = new StreamLock();
    /**
     * Highest stream id handed out by newExchange, 0 until the first exchange. It is written under
     * the streams lock but read without that lock by Http2WindowSource, hence volatile.
     */
    volatile int lastStreamId = 0;
    /**
     * Highest stream id reported through setRemoteLastStreamId; awaitRemoteStreamId blocks until
     * it reaches a requested id.
     */
    private volatile int remoteLastStreamId = 0;
    /**
     * Open streams by id. Every access, here and in Http2ClientStream, synchronizes on this map,
     * and the map also serves as the wait/notify monitor for close and awaitRemoteStreamId.
     */
    final Map<Integer, RequestResponsePair> streams = new HashMap<>();

    public Http2ClientConnection(RemoteConnection connection, ProxyEvent event) throws IOException {
        this.connection = connection;
        this.event = event;
        // Client End Point
        final String connectionName = connection.getName();
        // Both endpoints share the connection name. The client endpoint has no socket streams and
        // writes into memory, while the server endpoint built next uses the remote connection's
        // source and sink.
        clientEndPoint = new ClientEndPoint(this, Http2ProxyHandler$Http2EndPoint$EndPointType.CLIENT, connectionName, new HttpRequestWriter(new OutputBuffer()));
        // Server End Point
        serverEndPoint = new Http2ProxyHandler$Http2EndPoint(Http2ProxyHandler$Http2EndPoint$EndPointType.SERVER, connectionName, connection.getSource(), connection.getSink());

        // The preface must go on the wire before the SETTINGS frame.
        connection.getSink().write(PREFACE, 0, PREFACE.length);
        // Each setting takes a 2-byte identifier followed by a 4-byte value, so the two settings
        // fill 12 bytes at offsets 0 and 6.
        final byte[] out = new byte[12];
        // SETTINGS payload: ENABLE_PUSH (0x2) = 0, INITIAL_WINDOW_SIZE (0x4) = Integer.MAX_VALUE
        Frame.writeShort(out, 0, (short) 2);
        Frame.writeInt(out, 2, 0);
        Frame.writeShort(out, 6, (short) 4);
        Frame.writeInt(out, 8, Integer.MAX_VALUE);
        // SETTINGS frame on stream 0 with no flags. It is applied as received on the server
        // endpoint and as sent on the client endpoint before it goes out, so both sides hold the
        // same settings.
        final Frame settings = new Frame(Frame$Type.SETTINGS, (byte) 0, 0, out, 0, out.length);
        serverEndPoint.applyReceivedSettings(settings);
        clientEndPoint.applySentSettings(settings);
        serverEndPoint.sendFrame(settings);

        serverEndPoint.setRemoteWindow(-16711680);
        // A frame parsed from a zero-filled 16-byte buffer is applied in the opposite direction:
        // as received on the client endpoint and as sent on the server endpoint.
        final Frame ackFrame = Frame.readFrame(serverEndPoint.getEncoder(), new byte[16]);
        clientEndPoint.applyReceivedSettings(ackFrame);
        serverEndPoint.applySentSettings(ackFrame);

        // Write our ack
        serverEndPoint.sendFrame(new Frame(Frame$Type.SETTINGS, (byte) 1, 0, new byte[0], 0, 0));

        // The runner is submitted only after this thread has written every handshake frame.
        final Http2WindowSource windows = new Http2WindowSource(this);
        BackgroundExecutor.submitRunnable(new ConnectionRunner(this, "Server for repeat", serverEndPoint, clientEndPoint, windows, new FrameFactory(this)));
    }

    /**
     * Looks up a stream under the map lock. It returns null for an id that was never opened or was
     * already removed by Http2ClientStream.close.
     */
    final RequestResponsePair findStream(int streamId) {
        synchronized (streams) {
            return streams.get(streamId);
        }
    }


    /**
     * Aborts every request pipe, then every response pipe. It then blocks until all streams have
     * been removed from the map; an interrupt becomes InterruptedIOException. GOAWAY is sent and
     * the connection closed only while it is open.
     */
    public final void close() throws InterruptedIOException {
        synchronized (streams) {
            // An IOException from one abort is swallowed, so the remaining pipes are still
            // aborted.
            for (RequestResponsePair pair : streams.values()) {
                try {
                    pair.getRequest().abort(0, null);
                } catch (IOException ignore) {
                }
            }
            for (RequestResponsePair pair : streams.values()) {
                try {
                    pair.getResponse().abort(0, null);
                } catch (IOException ignore) {
                }
            }
            // wait() releases the monitor, which lets Http2ClientStream.close take it and remove
            // its entry. The loop re-checks emptiness after every wake-up.
            while (!streams.isEmpty()) {
                try {
                    streams.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        }

        if (connection.isOpen()) {
            try {

                // GOAWAY payload: a 4-byte last-stream id of 0, then a 4-byte error code of 0.
                final byte[] goAway = new byte[8];
                Frame.writeStreamId(goAway, 0, 0);
                Frame.writeInt(goAway, 4, 0);
                serverEndPoint.sendFrame(new Frame(Frame$Type.GOAWAY, (byte) 0, 0, goAway, 0, goAway.length));
            } finally {
                // Runs even when sending GOAWAY throws, so the remote connection is closed on this
                // path either way.
                connection.close();
            }
        }

    }

    public final boolean isOpen() {
        return connection.isOpen();
    }

    /**
     * Blocks until the remote last stream id is at least streamId. An interrupt ends the wait and
     * returns without that being reached, and the interrupt status is not restored.
     */
    protected final void awaitRemoteStreamId(int streamId) {
        synchronized (streams) {
            try {
                while (remoteLastStreamId < streamId) {
                    streams.wait();
                }
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * Publishes the new value and wakes every thread waiting on the streams map. Each woken waiter
     * re-checks its own condition.
     */
    protected final void setRemoteLastStreamId(int remoteLastStreamId) {
        synchronized (streams) {
            this.remoteLastStreamId = remoteLastStreamId;
            streams.notifyAll();
        }
    }




    public final StreamSession newExchange(RecordedExchange exchange) {
        final Http2InputStream clientEndPointInputStream;
        final Http2InputStream serverEndPointInputStream;
        final Http2OutputStream serverEndPointOutputStream;
        final CountingOutputStream clientEndPointOutputStream;
        final int streamId;
        // Id allocation, pipe creation and registration happen under one lock. Two callers never
        // get the same id, and findStream can see the pair as soon as lastStreamId shows the id.
        synchronized (streams) {
            final int maxStreamId = lastStreamId;
            // Client stream ids are odd and rise by two: 0 gives 1, then 1 gives 3, then 3 gives
            // 5.
            streamId = maxStreamId == 0 ? 1 : maxStreamId + 2;
            lastStreamId = streamId;
            clientEndPointInputStream = new Http2InputStream(streamId, clientEndPoint);
            serverEndPointInputStream = new Http2InputStream(streamId, serverEndPoint);
            serverEndPointOutputStream = new Http2OutputStream(null, streamId, serverEndPointInputStream, clientEndPoint);
            // The request-side output is built with the shared StreamLock, the server endpoint and
            // both the previous highest id and the new id.
            clientEndPointOutputStream = new CountingOutputStream(this, lock, streamId, clientEndPointInputStream, serverEndPoint, maxStreamId, streamId);
            // Request pipe: client input with the counting output. Response pipe: server input
            // with its output.
            streams.put(streamId, new RequestResponsePair(new DuplexPipe(clientEndPointInputStream, clientEndPointOutputStream), new DuplexPipe(serverEndPointInputStream, serverEndPointOutputStream)));
        }

        // hand the request body (empty if there is none) to the client stream
        if (exchange.hasRequestBody()) {
            // The request body is handed to the client input before the stream handler exists; an
            // exchange without a body still gets an empty chunk.
            clientEndPointInputStream.receiveData(exchange.getRequestBody());
        } else {
            clientEndPointInputStream.receiveData(new byte[0]);
        }
        // create the stream
        final Http2ClientStream http2ClientStream = new Http2ClientStream(this, connection, event, streamId == 1, serverEndPointInputStream, clientEndPointOutputStream, streamId);
        // The session bundles the stream handler with the client input and the server output
        // created above.
        return new StreamSession(http2ClientStream, clientEndPointInputStream, serverEndPointOutputStream);
    }

}
