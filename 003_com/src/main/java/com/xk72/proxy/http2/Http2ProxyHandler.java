package com.xk72.proxy.http2;

import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.LocationMatch;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpProxyHandler;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class Http2ProxyHandler {

    private final AtomicBoolean firstStreamClaimed = new AtomicBoolean(false);
    private final SocketProxyServer context;
    private final HttpProxyHandler settingsProvider;
    private final ProxyEvent event;
    final Connection connection;
    private final Endpoint channel;
    private final ConnectRemoteConnection remoteConnection;
    private final Http2Endpoint serverEndpoint;
    private final Http2Endpoint clientEndpoint;
    final Http2Streams flowControl;
    private final String disablePushPromise;
    private final StreamIdTracker clientLock = new StreamIdTracker();
    private final StreamIdTracker serverLock = new StreamIdTracker();

    /**
     * Stores the reason on the event. It takes effect only if called before the handler for that
     * event is constructed, because the constructor reads it once.
     */
    public static void disablePushPromiseFor(ProxyEvent event, Collection<? extends LocationMatch> locations, String reason) {
        if (HostMatcher.matches(event.toLocation(), locations, true, true)) {
            event.setAttribute("Http2ProxyHandler.disablePushPromise", reason);
        }
    }

    public Http2ProxyHandler(SocketProxyServer context,
                           HttpProxyHandler settingsProvider,
                           ProxyEvent event,
                           Connection connection,
                           Endpoint channel,
                           ConnectRemoteConnection remoteConnection) {
        this.context = context;
        this.settingsProvider = settingsProvider;
        this.event = event;
        this.connection = connection;
        this.channel = channel;
        this.remoteConnection = remoteConnection;
        // A reason for disabling push promises may have been set on the event
        Object disablePush = this.event.getAttribute("Http2ProxyHandler.disablePushPromise");
        // Any non-null attribute is kept as its string form. A null attribute leaves push promises
        // enabled.
        this.disablePushPromise = disablePush == null ? null : String.valueOf(disablePush);
        String description = this.remoteConnection.describe();
        this.clientEndpoint = new Http2Endpoint(Http2Endpoint.EndpointType.CLIENT, description,
            channel.getReader(), channel.getWriter());
        this.serverEndpoint = new Http2Endpoint(Http2Endpoint.EndpointType.SERVER, description,
            this.remoteConnection.getReader(), this.remoteConnection.getWriter());
        this.flowControl = new Http2Streams();
    }

    /**
     * Reads the 24-byte client preface and forwards it unchanged to the server before any frame
     * handlers start, so the server sees it first.
     */
    public void run() throws IOException {
        // Consume the client connection preface
        byte[] connectionPreface = new byte[24];
        channel.getReader().readFully(connectionPreface, 0, connectionPreface.length);
        // Send the preface to the server
        remoteConnection.getWriter().write(connectionPreface, 0, connectionPreface.length);

        context.fireTransactionCancelled(event);

        // The client-side handler alone gets the push-disable flag, and it is set only when a
        // reason was recorded.
        FrameHandler clientTask = new FrameHandler("Client for " + remoteConnection.describe(),
            disablePushPromise != null,
            clientEndpoint, serverEndpoint, new Http2ClientSink(this), new FrameReader(this));
        FrameHandler serverTask = new FrameHandler("Server for " + remoteConnection.describe(),
            false,
            serverEndpoint, clientEndpoint, new Http2StreamRegistry(this), new WindowCheckedFrameSource(this));

        // Start them both
        final Future clientFuture = BackgroundExecutor.submit(clientTask);
        BackgroundExecutor.submit(serverTask);

        // Wait for the client task to finish, then close all streams
        try {
            // Only the client task is awaited. Interruption and execution failures are ignored
            // here and reported through getError below.
            clientFuture.get();
        } catch (InterruptedException | ExecutionException ignored) {
        }
        try {
            // All streams are closed once the client side ends, even if the wait above was
            // interrupted.
            flowControl.closeAll();
        } catch (InterruptedException ignored) {
        }

        // If both tasks failed, the client task's error is thrown and the server task's error is
        // dropped.
        if (clientTask.getError() != null) {
            throw clientTask.getError();
        } else if (serverTask.getError() != null) {
            throw serverTask.getError();
        }

    }

    /**
     * Creates the handler for a new client-initiated stream.
     *
     * @return A StreamHandler to track and send events for a single HTTP/2 request-response.
     */
    /*package*/ Http2StreamHandler createStream(int streamId) {
        // Client-initiated stream: both directions use the same stream id.
        Http2InputStream clientRead = new Http2InputStream(streamId, clientEndpoint);
        Http2InputStream serverRead = new Http2InputStream(streamId, serverEndpoint);
        Http2OutputStream clientWrite = new Http2OutputStream(null, streamId,
            serverRead, clientEndpoint); // no lock for writes to the client
        // Writes toward the server are serialised through clientLock. Writes toward the client
        // take no lock.
        Http2OutputStream serverWrite = new Http2OutputStream(clientLock, streamId,
            clientRead, serverEndpoint);
        // getAndSet makes exactly one stream, the first one created, take over the connection's
        // timings.
        Http2StreamConnection handler2 = new Http2StreamConnection(remoteConnection, event,
            !this.firstStreamClaimed.getAndSet(true),
            serverRead, serverWrite, new ProxyEventAdapter(this));
        return new Http2StreamHandler(remoteConnection.describe(), flowControl, settingsProvider, streamId,
            new Http2ProxyConnection(channel, clientRead, clientWrite),
            handler2, event.getConnection());
    }

    /*package*/
    Http2StreamHandler createPushStream(int parentId, int streamId) {
        // The client-facing reader is keyed by the parent stream id on the server endpoint, not by
        // the pushed stream id.
        Http2InputStream clientRead = new Http2InputStream(parentId, serverEndpoint);
        Http2InputStream serverRead = new Http2InputStream(streamId, serverEndpoint);
        Http2OutputStream clientWrite = new Http2OutputStream(null, streamId,
            serverRead, clientEndpoint); // no lock for writes to the client
        // Server writes for pushed streams share serverLock, which is separate from the lock used
        // for client-initiated streams.
        Http2OutputStream serverWrite = new PushPromiseStream(serverLock, streamId, parentId, clientRead, serverEndpoint,
            serverRead, clientEndpoint);
        // Pushed streams never copy connection timings.
        Http2StreamConnection handler2 = new Http2StreamConnection(remoteConnection, event, false,
            serverRead, serverWrite, new EventForwarder(this));
        return new Http2StreamHandler(remoteConnection.describe(), flowControl, settingsProvider, streamId,
            new Http2ProxyConnection(channel, clientRead, clientWrite),
            handler2, event.getConnection());
    }

    protected final void setPushPromiseAttribute(ProxyEvent proxyEvent) {
        // Records the reason on the event only when push promises are disabled.
        if (disablePushPromise != null) {
            proxyEvent.setConnectionAttribute("Push Promise Disabled", disablePushPromise);
        }
    }

    /*package*/ boolean canOpenStream() {
        // A negative cap is treated as no cap, and this then returns false.
        int maxConcurrent = serverEndpoint.getMaxConcurrentStreams();
        return maxConcurrent >= 0 && flowControl.countOpenClientStreams() >= maxConcurrent;
    }

    /*package*/ void refuseStream(int streamId) {
        // An RST_STREAM payload is a single 4-byte error code.
        byte[] payload = new byte[4];
        // error code 7: REFUSED_STREAM
        Frame.writeInt(payload, 0, 7);
        Frame refuse = new Frame(Frame.Type.RST_STREAM, (byte) 0, streamId, payload, 0, payload.length);
        // A failed write is only logged. The refused stream is not otherwise tracked here.
        try {
            clientEndpoint.sendFrame(refuse);
            log.debug("Refused client stream {} on {}: at server's MAX_CONCURRENT_STREAMS cap of {}",
                streamId, remoteConnection.describe(), serverEndpoint.getMaxConcurrentStreams());
        } catch (IOException e) {
            log.debug("Error writing RST_STREAM to client for refused stream {}", streamId, e);
        }
    }

}
