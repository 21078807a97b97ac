package com.xk72.proxy.http2;

import com.xk72.common.net.LocationMatcher;
import com.xk72.common.net.LocationPattern;
import com.app.common.util.BackgroundExecutor;
import com.xk72.proxy.ClientSession;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpProxyHandler;
import com.xk72.proxy.server.ProxyContext;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

/**
 * Handles the transmission of HTTP/2 binary protocol frames between client and connection.
 */
@Slf4j
public final class Http2ProxyHandler {
  /** Set once the first client stream has been created. */
  private final AtomicBoolean connectionUsed = new AtomicBoolean(false);

  /** Disables push promises for the event if its location matches one of the supplied locations. */
  public static void disablePushPromiseFor(ProxyEvent event, Collection<? extends LocationPattern> filterRoots, String reason) {
    // This attribute key must match the one the constructor reads.
    if (LocationMatcher.matchesLocation(event.toLocation(), filterRoots, true, true)) {
      event.setAttribute("Http2ProxyHandler.disablePushPromise", reason);
    }
  }

  private final ProxyContext proxyHandler;
  private final HttpProxyHandler interceptor;
  private final ProxyEvent event;
  final Connection clientConnection;
  private final ClientSession clientChannel;
  private final ConnectRemoteConnection remoteConnection;
  private final Http2Endpoint serverEndpoint;
  private final Http2Endpoint clientEndpoint;
  private final String pushPromiseDisabledReason;
  final StreamRegistry activeStreams;

  private final StreamIdSet clientStreamRegistry;

  private final StreamIdSet serverStreamRegistry;

  public Http2ProxyHandler(ProxyContext proxyHandler, HttpProxyHandler interceptor, ProxyEvent event, Connection clientConnection,
                           ClientSession clientChannel, ConnectRemoteConnection remoteConnection)
  {
    this.clientStreamRegistry = new StreamIdSet();
    this.serverStreamRegistry = new StreamIdSet();
    this.proxyHandler = proxyHandler;
    this.interceptor = interceptor;
    this.event = event;
    this.clientConnection = clientConnection;
    this.clientChannel = clientChannel;
    this.remoteConnection = remoteConnection;
    // Read once here; null when the attribute is absent. Later changes to the attribute are not
    // seen.
    this.pushPromiseDisabledReason = Objects.toString(event.getAttribute("Http2ProxyHandler.disablePushPromise"), null);

    final String remoteName = remoteConnection.getName();
    this.clientEndpoint = new Http2Endpoint(Http2Endpoint.EndpointType.CLIENT, remoteName, clientChannel.getInput(), clientChannel.getOutput());
    this.serverEndpoint = new Http2Endpoint(Http2Endpoint.EndpointType.SERVER, remoteName, remoteConnection.getInput(), remoteConnection.getOutput());
    this.activeStreams = new StreamRegistry();
  }

  @SneakyThrows
  public final void serve() {
    // forward the 24-byte connection preface from the client to the remote
    final byte[] preface = new byte[24];
    // readFully blocks until all 24 bytes arrive. The preface is forwarded raw before either
    // handler starts, so neither handler parses it as a frame.
    clientChannel.getInput().readFully(preface, 0, 24);
    remoteConnection.getOutput().write(preface, 0, 24);

    proxyHandler.onConnectionStart(this.event);

    final CountDownLatch shutdown = new CountDownLatch(1);

    final FrameHandler client = new FrameHandler("Client for " + remoteConnection.getName(),
      // whether push promises are disabled
      pushPromiseDisabledReason != null,
      clientEndpoint,
      serverEndpoint,
      new ClientFrameReader(this),
      new ReleasingFrameSource(this),
      // listener that triggers shutdown of the entire connection
      shutdown::countDown
    );
    final FrameHandler server = new FrameHandler("Server for " + remoteConnection.getName(),
      false,
      serverEndpoint,
      clientEndpoint,
      new StreamSinkAccessor(this),
      new WindowCheckingFrameSource(this),
      // listener that triggers shutdown of the entire connection
      shutdown::countDown
    );

    final Future<?> clientFuture = BackgroundExecutor.submit(client);
    final Future<?> serverFuture = BackgroundExecutor.submit(server);

    // wait for a handler to shut down
    try {
      // An interrupt is swallowed and teardown proceeds regardless.
      shutdown.await();
    }
    catch (InterruptedException ignore) {
    }

    try {
      // Channels stay open until no stream is active, so in-flight streams can finish first.
      activeStreams.awaitEmpty();
    }
    catch (InterruptedException ignore) {
    }

    try {
      // Closing both channels ends the handler still running, so the future waits below can
      // return.
      clientChannel.close();
    }
    catch (IOException e) {
      log.debug("error closing client during HTTP/2 teardown", e);
    }

    try {
      remoteConnection.disconnect();
    }
    catch (IOException e) {
      log.debug("error disconnecting remote during HTTP/2 teardown", e);
    }

    // now wait for both tasks to finish
    try {
      // Task failures are ignored here; handler errors are rethrown from getError below, the
      // client's first.
      clientFuture.get();
    }
    catch (InterruptedException | ExecutionException ignore) {
    }
    try {
      serverFuture.get();
    }
    catch (InterruptedException | ExecutionException ignore) {
    }

    if (client.getError() != null) {
      throw client.getError();
    }
    if (server.getError() != null) {
      throw server.getError();
    }
  }

  /**
   * Creates a stream handler for the supplied client stream ID.
   *
   * @param streamId
   *     the client stream ID
   * @return the stream handler for the ID
   */
  private StreamHandler createClientStream(final int streamId) {
    final Http2InputStream proxyInput = new Http2InputStream(streamId, clientEndpoint, new StreamTermination());
    // Each output is built with the opposite side's input. Only the remote output gets the client
    // stream registry; the proxy output gets null.
    final Http2InputStream remoteInput = new Http2InputStream(streamId, serverEndpoint, new StreamTermination());

    final Http2OutputStream proxyOutput = new Http2OutputStream(null, streamId, remoteInput, clientEndpoint);
    final Http2OutputStream remoteOutput = new Http2OutputStream(this.clientStreamRegistry, streamId, proxyInput, serverEndpoint);

    return new StreamHandler(remoteConnection.getName(), activeStreams, interceptor, streamId,
                             // streams tracked for the client/proxy side
                             new Http2ProxyConnection(clientChannel, proxyInput, proxyOutput),
                             // streams tracked for the remote/server side
                             new Http2RemoteConnection(remoteConnection, event, !connectionUsed.getAndSet(true), remoteInput, remoteOutput,
                                                       new EventForwarder(this)),
                             event.getConnection()
    );
  }

  /**
   * Creates a stream handler for a server-initiated push stream.
   *
   * @param associatedStreamId
   *     the ID of the stream that the push promise is associated with
   * @param serverStreamId
   *     the ID of the push promise itself
   * @return a new proxy stream handler
   */
  StreamHandler createPushStream(final int associatedStreamId, final int serverStreamId) {
    // The proxy input uses the associated stream ID and the remote input the pushed ID; both read
    // from the server endpoint.
    final Http2InputStream proxyInput = new Http2InputStream(associatedStreamId, serverEndpoint, new StreamTermination());
    final Http2InputStream remoteInput = new Http2InputStream(serverStreamId, serverEndpoint, new StreamTermination());

    final Http2OutputStream proxyOutput = new Http2OutputStream(null, serverStreamId, remoteInput, clientEndpoint);
    final PushPromiseOutputStream remoteOutput = new PushPromiseOutputStream(this.serverStreamRegistry, serverStreamId, associatedStreamId,
                                                                             proxyInput, serverEndpoint, clientEndpoint);

    return new StreamHandler(remoteConnection.getName(), activeStreams, interceptor, serverStreamId,
                             // streams tracked for the client/proxy side
                             new Http2ProxyConnection(clientChannel, proxyInput, proxyOutput),
                             // streams tracked for the remote/server side
                             new Http2RemoteConnection(remoteConnection, event, false, remoteInput, remoteOutput, new ProxyEventForwarder(this)),
                             event.getConnection()
    );
  }

  /** Records the reason push promises are disabled, if any, on the supplied event. */
  protected final void recordPushPromiseDisabled(final ProxyEvent event) {
    if (this.pushPromiseDisabledReason != null) {
      event.setConnectionAttribute("Push Promise Disabled", this.pushPromiseDisabledReason);
    }
  }

  /**
   * Checks whether the server has announced a {@code SETTINGS_MAX_CONCURRENT_STREAMS} limit for this
   * connection and whether the number of active streams has already reached it. A negative value
   * indicates no limit.
   */
  final boolean atStreamLimit() {
    final int maxConcurrent = serverEndpoint.getMaxConcurrentStreams();
    // A negative limit means none. A limit of 0 refuses every new stream; with a limit of 100 and
    // 100 active client streams this returns true.
    return maxConcurrent >= 0 && this.activeStreams.countClientStreams() >= maxConcurrent;
  }

  /**
   * Sends a {@code RST_STREAM} with {@code REFUSED_STREAM} (0x07) to the client for the supplied
   * stream ID, used when the server's {@code SETTINGS_MAX_CONCURRENT_STREAMS} limit has been reached.
   */
  final void refuseStream(final int streamId) {
    // A RST_STREAM payload is a single 4-byte error code, sent with no flags.
    final byte[] payload = new byte[4];
    // REFUSED_STREAM
    Frame.writeInt(payload, 0, 7);
    final Frame rst = new Frame(Frame.Type.RST_STREAM, (byte) 0, streamId, payload, 0, payload.length);
    try {
      clientEndpoint.sendFrame(rst);
      log.debug("Refused client stream {} on {}: at server's MAX_CONCURRENT_STREAMS cap of {}",
                streamId, remoteConnection.getName(), serverEndpoint.getMaxConcurrentStreams());
    }
    catch (IOException e) {
      // A write failure is only logged; nothing else records the refusal.
      log.debug("Error writing RST_STREAM to client for refused stream {}", streamId, e);
    }
  }
}
