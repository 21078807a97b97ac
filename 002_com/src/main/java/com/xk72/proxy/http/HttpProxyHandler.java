/*
 * Serves one client connection of an HTTP proxy: it reads requests in a loop and either forwards
 * each one through a routed channel or, for CONNECT, opens a remote connection. After a CONNECT it
 * may tunnel raw bytes, read and forward HTTP/1 requests sent inside the tunnel, pass the
 * connection to an HTTP/2 handler, or relay WebSocket frames. A TransactionState carries the
 * Connection, the client session, the current ProxyEvent and the CONNECT port through these
 * methods, and state.event is replaced for every new request. Errors travel as exceptions up to
 * handleConnection, which turns each kind into a status, a notes key and a reporting mode through
 * reportStatus. Subclasses can change CONNECT handling through createResponseHandler, wrapHandler,
 * handleIOError, handleClosedSocket, handleReadError and onRequestStart.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ClientSession;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.Fields;
import com.xk72.proxy.HeaderFormatException;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyChannel;
import com.xk72.proxy.ProxyDenyException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http2.Http2ProxyHandler;
import com.xk72.proxy.http2.Http2RemoteConnection;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.HttpHeaderWriter;
import com.xk72.proxy.io.RelayPipe;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.server.ProtocolHandler;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.ssl.ServerHandshakeContext;
import com.xk72.proxy.ssl.SslRelayPipe;
import com.xk72.proxy.ssl.SSLRemoteConnection;
import com.xk72.proxy.ssl.SslSocketConnection;
import com.xk72.proxy.websocket.BinaryTransferable;
import com.xk72.proxy.websocket.WebSocketClientPipe;
import com.xk72.proxy.websocket.WebSocketExtension;
import com.xk72.proxy.websocket.WebSocketExtensions;
import com.xk72.throttle.ProxyAbortIOException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HttpProxyHandler extends ProtocolHandler implements ProxyHandler {
    /**
     * Route given to every Connection this handler creates in handleConnection.
     */
    private final Route route;

    public HttpProxyHandler(ProxyContext context, Connection.Route route) {
        super(context);

        this.route = route;
    }

    /**
     * Entry point for a plain client session, with no existing channel or parent connection.
     */
    @Override
    public void handle(ClientSession client) {
        handleConnection(client, null, null);
    }

    /**
     * Runs the request loop until the client closes, a request line cannot be parsed, or a request
     * must not be kept alive. The outer finally always closes the client session and the
     * Connection and removes it from the context, whatever was thrown.
     */
    public final void handleConnection(ClientSession client, ProxyChannel channel, Connection client2proxy) {
        TransactionState state = new TransactionState(new Connection(context, client2proxy, client, route, channel));

        state.client = client;
        state.event = new ProxyEvent(context);

        // Registered before any request is read, so the connection is known to the context while
        // it is active; the outer finally removes it.
        context.addConnection(state.connection);

        try {
            state.event.initWithClientConnection(state.connection, client);

            try {
                while (true) {
                    try {
                        // A true result from markInUse ends the loop before another request is
                        // read.
                        if (state.connection.markInUse(true)) {
                            break;
                        }

                        // An EOFException while waiting for the next request means the client
                        // closed the connection, and it only ends the loop.
                        readRequest(state.event, client.getInput());
                    } catch (EOFException eofe) {
                        // The client closed the connection - this is normal
                        break;
                    } finally {
                        // Runs in finally so the in-use mark is cleared even when reading throws,
                        // including on EOF.
                        state.connection.clearInUse();
                    }

                    String requestUrl;
                    try {
                        // A request line that cannot be parsed is logged and ends the loop without
                        // sending any response.
                        requestUrl = parseRequestLine(state.event);
                    } catch (HttpFieldsException hfe) {
                        log.info("Invalid request from " + state.connection.getClient().getLocalAddress() + ": " + hfe.getMessage());
                        break;
                    }

                    boolean keepAlive;
                    // The CONNECT target is host:port, split at the last colon: "example.com:443"
                    // gives host "example.com" and port 443. A missing colon raises
                    // ProxyException, and a port that is not a number raises
                    // HeaderFormatException, whose HTTP status is reported to the client.
                    if (state.event.getMethod().equals("CONNECT")) {
                        int j = requestUrl.lastIndexOf(':');
                        if (j == -1)
                            throw new ProxyException("CONNECT request didn't include a port: " + requestUrl);

                        String host = requestUrl.substring(0, j);
                        int port;
                        try {
                            port = Integer.parseInt(requestUrl.substring(j + 1));
                        } catch (NumberFormatException nfe) {
                            throw new HeaderFormatException("CONNECT request had an invalid port: " + requestUrl, nfe);
                        }

                        state.event.setHost(host);
                        state.event.setPort(port);
                        state.event.setDefaultPort(port);
                        // Kept in state.port so connectRemote can put the port back after the
                        // negotiation replaces the host.
                        state.port = port;

                        state.event.setRequestHeaderSize(0);

                        context.notifyRequest(state.event);

                        keepAlive = handleConnect(state);
                    } else {
                        // Fills the event's protocol, host, port and file from the URL before any
                        // listener is notified of the request.
                        setRequestUrl(state.event, requestUrl);

                        context.notifyRequest(state.event);

                        onRequestStart(state.event);

                        context.notifyRequestHeaders(state.event);

                        // Listeners hear request, request headers and request sent in that order,
                        // with the onRequestStart hook between the first two, before the request
                        // is handled.
                        try {
                            context.notifyRequestSent(state.event);
                            keepAlive = handleRequest(state);
                        } catch (ProxyDenyException pde) {
                            // On deny, the request body is read and dropped so the next request on
                            // this connection starts at its header. A 403 is then reported, and
                            // the connection is kept alive only if the request did not ask to
                            // close it.
                            boolean close = discardBody(state.event.getRequestHeader(), client.getInput());
                            reportStatus(state.event, state.client, pde, HttpURLConnection.HTTP_FORBIDDEN, "deny", false, close, true);
                            keepAlive = !close;
                        }
                    }

                    if (!keepAlive)
                        break;

                    // Each further request on a kept-alive connection gets a fresh event linked to
                    // the previous one and marked as client kept-alive.
                    ProxyEvent prevEvent = state.event;
                    state.event = new ProxyEvent(context);
                    state.event.initWithTransaction(state.connection, prevEvent);
                    state.event.setClientKeptAlive(true);
                }
            } finally {
                try {
                    // This inner finally runs before the outer catch blocks report anything, so an
                    // error while closing remote handlers is only logged.
                    state.connection.closeHandlers();
                } catch (IOException ioe) {
                    log.warn("HttpProxyHandler: failed to close remote connection: " + ioe, ioe);
                }
            }
        } catch (UnknownHostException uhe) {
            // The notes key gets its ".externalproxy" form when the context reports that this host
            // is reached through an external proxy.
            reportFailure(state.event, state.client, uhe, context.usesExternalProxy(state.event.getHost(), state.event.getRemoteAddress(), state.event.getProtocol()) ? "unknownhost.externalproxy" : "unknownhost");
        } catch (ConnectException ce) {
            reportFailure(state.event, state.client, ce, context.usesExternalProxy(state.event.getHost(), state.event.getRemoteAddress(), state.event.getProtocol()) ? "connect.externalproxy" : "connect");
        } catch (NoRouteToHostException nrthe) {
            reportFailure(state.event, state.client, nrthe, context.usesExternalProxy(state.event.getHost(), state.event.getRemoteAddress(), state.event.getProtocol()) ? "connect.externalproxy" : "connect");
        } catch (ProxyDenyException pde) {
            // A deny that escapes the request branch, for example from the CONNECT path, reports
            // 403 and closes the connection.
            reportStatus(state.event, state.client, pde, HttpURLConnection.HTTP_FORBIDDEN, "deny", false, true, true);
        } catch (ProxyAbortException pae) {
            // Abort is reported silently, with nothing written to the client, and ends with
            // finishEvent rather than failEvent.
            reportFailureDetail(state.event, state.client, pae, null, true, true);
        } catch (ProxyAbortIOException pae) {
            // Also silent, but ends with failEvent.
            reportFailureDetail(state.event, state.client, pae, null, true, false);
        } catch (HeaderFormatException hfe) {
            // Uses the exception's own HTTP status; sendStatus is false when reaching the client,
            // and the event is failed.
            reportStatus(state.event, state.client, hfe, hfe.getHttpStatus(), null, false, true, false);
        } catch (ProxyException e) {
            reportError(state.event, state.client, e);
        } catch (EndpointClosedConnectionException ce) { // Remote (server) connection was closed.
            // The remote side closed: reported silently and the event is failed.
            reportAbort(state.event, state.client, ce);
        } catch (SocketException se) {
            try {
                // A reset socket ends the event quietly with notifyClosed; any other socket error
                // is rethrown and reported as an error.
                handleSocketFailure(state.event, se);

            } catch (SocketException se2) {
                reportError(state.event, state.client, se2);
            }
        } catch (IOException e) {
            try {
                // If the failure is not a connection reset, the original exception is reported,
                // not the rethrown one.
                handleIOFailure(state.event, e);
            } catch (IOException e2) {
                reportError(state.event, state.client, e);
            }
        } finally {
            try {
                state.client.close();
            } catch (IOException e) {
                // Ignore
            }

            state.connection.close();

            context.removeConnection(state.connection);
        }
    }

    /**
     * Reads and drops a request body so the connection stays aligned on the next request header,
     * and returns whether the connection must close. HTTP versions below 1.1 always close.
     * Otherwise, outside transparent mode, a Proxy-Connection or Connection value of "close"
     * closes it.
     */
    private boolean discardBody(Fields header, FrameInput input) throws HeaderFormatException, IOException {
        boolean close = false;

        // Only an HttpFields carries a version, so other Fields types skip the version check.
        if (header instanceof HttpFields && ((HttpFields)header).getHttpVersion() < 1.1) {
            close = true;

        } else if (!context.isTransparent()) {
            if (header.getField("Proxy-Connection") != null && header.getField("Proxy-Connection").equalsIgnoreCase("close"))
                close = true;

            if (header.getField("Connection") != null && header.getField("Connection").equalsIgnoreCase("close"))
                close = true;

        }

        long length;
        InputStream body;

        // A chunked body is read until ChunkedInputStream reports its end, so the limit is set to
        // Long.MAX_VALUE.
        if (HttpUtils.isChunked(header.getField("Transfer-Encoding"))) {
            body = new ChunkedInputStream(input);
            length = Long.MAX_VALUE;
        } else {
            length = header.getLongField("Content-Length");
            // A Content-Length of zero or less returns at once without reading anything.
            if (length <= 0) {
                return close;
            }

            body = input;
        }

        long count = 0;

        byte[] buf = new byte[1024];
        int read;
        // Each read is capped at the bytes still owed; Content-Length 2500 reads 1024, 1024, then
        // 452. An early -1 stops the loop.
        while (count < length) {
            if ((read = body.read(buf, 0, (int) Math.min(length - count, buf.length))) == -1)
                break;

            count += read;
        }

        return close;
    }

    /**
     * Not silent, status 503, no notes key, and the event is failed.
     */
    private void reportError(ProxyEvent event, ClientSession client, Exception error) {
        reportFailure(event, client, error, null);
    }

    /**
     * Like reportError but with a notes key, used by the connect and unknown-host cases.
     */
    private void reportFailure(ProxyEvent event, ClientSession client, Exception error, String notesKey) {
        reportFailureDetail(event, client, error, notesKey, false, false);
    }

    /**
     * Silent 503 that fails the event without writing to the client.
     */
    private void reportAbort(ProxyEvent event, ClientSession client, Exception error) {
        reportFailureDetail(event, client, error, null, true, false);
    }

    /**
     * Always status 503 with sendStatus true; silent and returnFirstLine are passed through as
     * given.
     */
    private void reportFailureDetail(ProxyEvent event, ClientSession client, Exception error, String notesKey, boolean silent, boolean returnFirstLine) {
        reportStatus(event, client, error, HttpURLConnection.HTTP_UNAVAILABLE, notesKey, silent, true, returnFirstLine);
    }

    /**
     * Sets the transaction end time once, writes a status and notes to the client when allowed,
     * and ends the event by finishEvent or failEvent.
     */
    private void reportStatus(ProxyEvent event, ClientSession client, Exception error, int status, String notesKey, boolean silent, boolean sendStatus, boolean returnFirstLine) {
        // Nothing is reported for an event that has no start time recorded.
        if (event.getStartTime() == null)
            return;

        markTransactionEnd(event);

        // Send status (and notes) to client
        boolean reportToClient = !silent && (!"CONNECT".equals(event.getMethod()) || (event.getStatus().before(ProxyEventStatus.CONNECTED) && !context.isTransparent()));
        if (reportToClient) {
            // Only an event that has not yet reached CONNECTED is passed to the client log and
            // then marked pending and ended here.
            ProxyEvent pendingEvent = event.getStatus().before(ProxyEventStatus.CONNECTED) ? event : null;

            boolean proxyConnection = event.getRequestHeader() != null && event.getRequestHeader().getField("Proxy-Connection") != null;

            // The last argument is true in transparent mode or when the request carried no
            // Proxy-Connection header.
            client.logEvent(pendingEvent, status, notesKey, error, sendStatus, context.isTransparent() || !proxyConnection);

            if (pendingEvent != null) {
                context.markPending(pendingEvent);
                context.notifyEnd(pendingEvent);
            }
        }

        event.setException(error);

        // returnFirstLine picks finishEvent; otherwise the event is failed.
        if (returnFirstLine) {
            context.finishEvent(event);
        } else {
            context.failEvent(event);
        }
    }

    /**
     * Handles a single HTTP request.
     *
     * @return true if the connection can be kept alive
     */
    private boolean handleRequest(TransactionState state) throws IOException, ProxyException {
        // Routes the event to a channel. A channel that is already connected gets onRequest and
        // the event is marked kept-alive. An unconnected ConnectRemoteConnection gets onEvent and
        // then connect with a default negotiation. Any other channel only gets onEvent.
        try {
            ProxyChannel channel = state.connection.routeEvent(state.event);
            if (channel.isConnected()) {
                state.event.setKeptAlive(true);

                channel.onRequest(state.event);

            } else if (channel instanceof ConnectRemoteConnection) {
                channel.onEvent(state.event);

                ((ConnectRemoteConnection) channel).connect(state.event, new ConnectNegotiation());
            } else {
                channel.onEvent(state.event);
            }

            // After a WebSocket upgrade the client connection is never reused, so false is
            // returned.
            if (isWebSocketUpgrade(state.event.getRequestHeader())) {
                state.connection.setType(Connection.Type.WEBSOCKET);
                handleWebSocket(channel, state);

                return false;
            }

            state.connection.setType(Connection.Type.HTTP_1);
            state.connection.setName(state.event.getProtocolVersion());

            // Remote handlers are closed after the exchange when the channel is HTTP/2 or the
            // proxy is transparent.
            boolean closeHandler = (channel instanceof Http2RemoteConnection);
            boolean reusable = channel.isReusable();

            RequestExchange exchange = new RequestExchange(context, state.event, state.client, channel, reusable, closeHandler || context.isTransparent());
            // a result of 1 lets the client connection be kept alive
            return exchange.exchange() == 1;

        } catch (SocketException se) {
            // Each catch rethrows unchanged, so handleConnection decides how the failure is
            // reported.
            throw se;

        } catch (UnknownHostException uhe) {
            throw uhe;

        } catch (IOException ioe) {
            throw ioe;

        } catch (ProxyException pe) {
            throw pe;
        }
    }

    /**
     * connects to the remote server
     */
    protected final ConnectRemoteConnection connectRemote(final TransactionState state, NegotiationCallback negotiationCallback) throws IOException, ProxyException {
        // Routes the CONNECT event, which must resolve to a ConnectRemoteConnection because of the
        // cast. It prepares and starts that connection, tells the callback whether that worked,
        // and gets the negotiation from createResponseHandler. It then filters ALPN, connects, and
        // lets wrapHandler replace the client session. A null return means the event was discarded
        // or a hook swallowed the error, and handleConnect then stops.
        final ProxyEvent event = state.event;

        final ConnectRemoteConnection remote = (ConnectRemoteConnection)state.connection.routeEvent(event);
        remote.prepare(event);

        try {
            remote.onEvent(event);
            negotiationCallback.onConnected(remote.getType());

        } catch (IOException ioe) {
            // The callback hears of the failure before the exception propagates.
            negotiationCallback.onFailed();
            throw ioe;
        }

        ConnectNegotiation negotiation;
        try {
            negotiation = createResponseHandler(event, state.client);
        } catch (EOFException e) {
            // EOF while the negotiation is built means the client went away: the event is
            // discarded and null is returned.
            log.debug("Received EOF while reading client connect data from {}", event.getClientAddress());
            context.discardEvent(event);
            return null;
        }

        // A host from the negotiation replaces the event's host, and the CONNECT port is restored
        // unless state.port is -1.
        if (negotiation.getHost() != null) {
            event.setHost(negotiation.getHost());
            if (state.port != -1)
                event.setPort(state.port);
        }

        context.notifyRequest(event);

        List<String> alpn = negotiation.getAlpnProtocols();
        if (alpn != null) {
            // ALPN ids are filtered in place: "h2" stays only when HTTP/2 is enabled, "http/1.1"
            // always stays, and every other id is removed. With HTTP/2 disabled, [h2, http/1.1,
            // spdy/3] becomes [http/1.1].
            Iterator<String> iterator = alpn.iterator();
            while (iterator.hasNext()) {
                String p = iterator.next();

                if (!("h2".equals(p) && context.isHttp2Enabled())
                        && !"http/1.1".equals(p)) {
                    iterator.remove();
                }
            }
        }

        try {
            remote.connect(event, negotiation);
        } catch (IOException e) {
            // handleIOError rethrows by default; null is returned only when an override swallows
            // the error.
            handleIOError(event, e);
            return null;
        }

        try {
            state.client = wrapHandler(remote, event, state.client, state.connection);
        } catch (IOException e) {
            // By default only socket and EOF errors are swallowed here, and the event is
            // discarded; other IOExceptions propagate.
            handleClosedSocket(event, e);
            return null;
        }
        return remote;
    }

    /**
     * Returns true only when an external proxy's negotiation reply was sent back, so the request
     * loop reads another request. Every other outcome returns false and closes remote handlers in
     * the finally.
     */
    public boolean handleConnect(final TransactionState state) throws IOException, ProxyException {
        final ProxyEvent event = state.event;

        // An event with no protocol is treated as HTTPS.
        if (event.getProtocol() == null)
            event.applyProtocol(Protocol.HTTPS);

        // The CONNECT target is saved before the negotiation can change the event's host, so
        // tunnelled request events use this host and port.
        String originUriHost = event.getHost();
        int originUriPort = event.getPort();

        ConnectRemoteConnection remote;
        try {
            remote = connectRemote(state, new NegotiationListener(this, event, state));
        } catch (ConnectRemoteConnection.ExternalProxyNegotiationException pne) {
            // The external proxy's buffered reply is passed to the client unchanged.
            HttpHeaderWriter clientOutput = state.client.getOutput();
            clientOutput.write(pne.getBuffer());
            clientOutput.flush();
            return true;
        }
        if (remote == null) {
            return false;
        }

        try {
            // False from peekRequest means the client closed before sending anything.
            if (!peekRequest(event, state.client.getInput()))
                return false;

            // A client session named "h2" is given whole to the HTTP/2 handler, and no HTTP/1
            // parsing follows.
            if ("h2".equals(state.client.getName())) {
                state.connection.setType(Connection.Type.HTTP_2);
                if (log.isDebugEnabled()) {
                    log.debug("Establishing HTTP/2 channel to {}", state.event);
                }
                new Http2ProxyHandler(context, this, state.event, state.connection, state.client, remote).serve();
                return false;
            }

            HttpFields requestHeader = readRequestHeader(event, state.client.getInput());

            // No readable header means the bytes are relayed as an opaque tunnel, unless the event
            // has already completed or failed.
            if (requestHeader == null) {
                ProxyEventStatus status = event.getStatus();

                if (status != ProxyEventStatus.COMPLETE
                        && status != ProxyEventStatus.EXCEPTION)
                {
                    tunnel(remote, state);
                }
                return false;
            }

            // The CONNECT event is discarded, and a new event for the first tunnelled request
            // inherits its start time, timings, handshake sizes and SSL info.
            context.discardEvent(event);

            boolean tlsIn = state.client instanceof SslSocketConnection;
            Protocol protocolIn = tlsIn ? Protocol.HTTPS : Protocol.HTTP;

            Protocol protocolOut = upgradeProtocol(protocolIn, requestHeader);

            state.event = new ProxyEvent(context);
            state.event.initWithTransaction(state.connection, event);
            state.event.applyProtocol(protocolOut);
            state.event.setHost(originUriHost);
            state.event.setPort(originUriPort);

            state.event.setStartTime(event.getStartTime());
            state.event.setDnsDuration(event.getDnsDuration());
            state.event.setConnectDuration(event.getConnectDuration());
            state.event.setSslDuration(event.getSslDuration());
            state.event.setClientSslDuration(event.getClientSslDuration());
            state.event.setRequestHandshakeSize(event.getRequestHandshakeSize());
            state.event.setResponseHandshakeSize(event.getResponseHandshakeSize());
            state.event.setKeptAlive(false);
            state.event.setClientKeptAlive(false);
            state.event.setSslInfo(event);

            context.notifyRequestStart(state.event);

            // The presence of the "HttpProxyHandler.HOST_NAME_IS_RAW" attribute, whatever its
            // value, makes the Host header's name the event host.
            processTunnelledRequest(state.event, requestHeader, event.getAttribute("HttpProxyHandler.HOST_NAME_IS_RAW") != null);

            try {
                // prepare receives the original CONNECT event, while routing, onEvent and connect
                // use the tunnelled request's event.
                ProxyChannel channel = selectRemote(remote.getLabel(), state, event);

                if (isWebSocketUpgrade(state.event.getRequestHeader())) {
                    state.connection.setType(Connection.Type.WEBSOCKET);
                    handleWebSocket(channel, state);

                    return false;
                }

                state.connection.setType(tlsIn ? Connection.Type.HTTPS : Connection.Type.HTTP_1);

                // Each pass forwards one tunnelled request, then reads the next header from the
                // client and builds its event, until the exchange returns 2, the client goes away,
                // or markInUse asks to stop.
                while (true) {
                    boolean reusable = channel.isReusable();

                    RequestExchange exchange = new RequestExchange(context, state.event, state.client, channel, reusable, true);
                    // a result of 2 ends the tunnelled exchange
                    if (exchange.exchange() == 2) {
                        return false;
                    }

                    HttpFields request;

                    try {
                        try {
                            if (state.connection.markInUse(true)) {
                                break;
                            }
                            FrameInput clientInput = state.client.getInput();
                            // Pending input is dropped before each header is read, as in
                            // readRequest.
                            clientInput.discardPending();
                            request = clientInput.readHeaders(true);
                        } finally {
                            state.connection.clearInUse();
                        }
                    } catch (EOFException e) {
                        return false;
                    } catch (SocketException e) {
                        return false;
                    } catch (SSLException e) {
                        event.setException(e);
                        context.failEvent(event);
                        return false;
                    }

                    Protocol protocolOut2 = upgradeProtocol(protocolIn, request);

                    ProxyEvent event2 = new ProxyEvent(context);
                    event2.initWithTransaction(state.connection, event);
                    event2.applyProtocol(protocolOut2);
                    event2.setHost(originUriHost);
                    event2.setPort(originUriPort);
                    // A follow-up request's start time is when its header was received, and its
                    // SSL info is copied from the previous request's event.
                    event2.setStartTime(new Date(request.getReceiveTime()));
                    event2.setKeptAlive(true);
                    event2.setClientKeptAlive(true);
                    event2.setSslInfo(state.event);

                    state.event = event2;

                    context.notifyRequestStart(state.event);

                    processTunnelledRequest(event2, request, event.getAttribute("HttpProxyHandler.HOST_NAME_IS_RAW") != null);

                    channel = selectRemote(remote.getLabel(), state, event);

                    if (isWebSocketUpgrade(state.event.getRequestHeader())) {
                        handleWebSocket(channel, state);

                        return false;
                    }
                }
            } catch (ConnectRemoteConnection.ExternalProxyNegotiationException pne) {
                HttpHeaderWriter clientOutput = state.client.getOutput();
                clientOutput.write(pne.getBuffer());
                clientOutput.flush();
            }
            return false;

        } finally {
            try {
                // A SocketException whose message is exactly "Socket is closed" is ignored; other
                // close errors are logged.
                state.connection.closeHandlers();
            } catch (SocketException se) {
                if (!"Socket is closed".equals(se.getMessage())) {
                    log.warn("HttpProxyHandler: failed to close remote connection: " + se, se);
                }
            } catch (IOException ioe) {
                log.warn("HttpProxyHandler: failed to close remote connection: " + ioe, ioe);
            }
        }
    }

    /**
     * Hook that supplies the negotiation for connectRemote; by default a new, empty
     * ConnectNegotiation.
     */
    public ConnectNegotiation createResponseHandler(ProxyEvent event, ClientSession client) throws IOException {
        return new ConnectNegotiation();
    }

    /**
     * Hook for errors from remote.connect; by default rethrows, so the failure reaches
     * handleConnection.
     */
    public void handleIOError(ProxyEvent event, IOException e) throws IOException {
        throw e;
    }

    /**
     * Hook that may substitute the client session once the remote is connected; by default returns
     * it unchanged.
     */
    public ClientSession wrapHandler(ConnectRemoteConnection remote, ProxyEvent event, ClientSession client, Connection connection) throws IOException {
        return client;
    }

    /**
     * Rethrows e so the catch clauses can sort it: socket and EOF errors discard the event and
     * return normally, and any other IOException propagates to the caller.
     */
    public void handleClosedSocket(ProxyEvent event, IOException e) throws IOException {
        try {
            throw e;
        } catch (SocketException se) {
            context.discardEvent(event);
        } catch (EOFException e2) {
            context.discardEvent(event);
        }
    }

    /**
     * Hook for errors while reading a tunnelled header; by default rethrows.
     */
    public void handleReadError(ProxyEvent event, IOException e) throws IOException {
        throw e;
    }

    /**
     * Blocks until the client sends its first bytes, reading up to 32, then unreads them so the
     * following header read or HTTP/2 handler sees the stream intact. End of stream becomes an
     * EOFException, which handleClosedSocket turns into a false return.
     */
    private boolean peekRequest(ProxyEvent event, FrameInput input) throws IOException {
        byte[] buf = new byte[32];

        int len;
        try {
            if ((len = input.read(buf)) < 0)
                throw new EOFException();

            input.unread(buf, 0, len);
        } catch (IOException e) {
            handleClosedSocket(event, e);
            return false;
        }
        return true;
    }

    private HttpFields readRequestHeader(ProxyEvent event, FrameInput input) throws IOException {
        HttpFields requestHeader;
        try {
            input.discardPending();

            requestHeader = input.readHeaders(true);
            // An empty header set yields null, which handleConnect takes as the cue to relay raw
            // bytes.
            if (requestHeader.isEmpty())
                return null;

        } catch (IOException e) {
            handleReadError(event, e);
            return null;
        }
        return requestHeader;
    }

    /**
     * Turns a request read inside a CONNECT tunnel into a full event: it drops Proxy-Connection,
     * parses the request line, rebuilds an absolute URL, sets host, port, file, protocol and path
     * from it, and sends the same notifications as the direct request path.
     */
    private void processTunnelledRequest(ProxyEvent event, HttpFields requestHeader, boolean hostNameIsRaw) throws IOException, ProxyException {
        if (log.isDebugEnabled()) {
            log.debug("Received tunnelled request {}", requestHeader.getFirstLine());
        }

        if (requestHeader.getField("Proxy-Connection") != null) {
            // The removal is recorded in the event's notes list attribute, so it is visible
            // alongside the event.
            event.addToListAttribute("com.solsavo.NOTES", "Removed invalid header: Proxy-Connection: " + requestHeader.getField("Proxy-Connection"));

            requestHeader.removeField("Proxy-Connection");
        }

        event.setRequestHeader(requestHeader);
        event.setRequestHeaderSize((int) requestHeader.getRawSize());

        String requestUri = parseRequestLine(event);

        String raw;
        if (hostNameIsRaw && (raw = requestHeader.getHost()) != null) {
            // A port in the Host header is removed: "api.example:8443" becomes "api.example".
            if (raw.indexOf(':') != -1) {
                raw = raw.substring(0, raw.indexOf(':'));
            }
            event.setHost(raw);
        }

        context.notifyRequest(event);

        String protocol = event.getProtocol();
        String defaultScheme = "http";

        if (protocol != null)
            defaultScheme = protocol;

        String recoveredURL = defaultScheme + "://" + event.getHost() + (event.getPort() != -1 ? ":" + event.getPort() : "") + (requestUri.startsWith("/") ? "" : "/") + requestUri;

        URL url;
        try {
            url = UrlUtil.parse(recoveredURL);

        } catch (MalformedURLException e) {
            throw new IOException("Malformed HTTP URL \"" + recoveredURL + "\"");
        }

        event.setHost(url.getHost());
        event.setPort(url.getPort());

        if (requestUri.startsWith("/")) {
            event.setFile(url.getFile());

        } else {
            // For a URI without a leading slash, the slash added when the URL was rebuilt is
            // stripped from the file again.
            if (url.getFile().length() > 0) {
                event.setFile(url.getFile().substring(1));

            } else {
                event.setFile("");

            }
        }

        // The protocol is taken from the parsed URL only when the event already had one; otherwise
        // it stays null.
        if (protocol != null) {
            event.setProtocol(url.getProtocol());

        } else {
            event.setProtocol(null);

        }

        if (event.getPath().length() == 0) {
            event.setPath("/");

        }

        onRequestStart(event);

        context.notifyRequestHeaders(event);
        context.notifyRequestSent(event);
    }

    /**
     * Same three-way dispatch as handleRequest. When an unconnected ConnectRemoteConnection must
     * connect, it works on a copy of the given negotiation rather than the shared one.
     */
    private static ProxyChannel selectRemote(final ConnectNegotiation negotiation, TransactionState state, final ProxyEvent event) throws IOException, ProxyException {
        ProxyChannel channel = state.connection.routeEvent(state.event);

        if (channel.isConnected()) {
            channel.onRequest(state.event);

        } else if (channel instanceof ConnectRemoteConnection) {
            ConnectRemoteConnection connection = (ConnectRemoteConnection)channel;
            connection.prepare(event);

            connection.onEvent(state.event);

            ConnectNegotiation negotiationCopy = new ConnectNegotiation(negotiation);
            connection.connect(state.event, negotiationCopy);

        } else {
            channel.onEvent(state.event);
        }
        return channel;
    }

    /**
     * Relays raw bytes both ways between client and remote until both directions close or pumpBoth
     * ends the wait, then closes the inputs and notifies listeners. A remote error is rethrown
     * only if no response bytes arrived.
     */
    protected final void tunnel(final ConnectRemoteConnection remote, final TransactionState state) throws IOException, ProxyException {
        if (log.isDebugEnabled()) {
            log.debug("Establishing HTTP tunnel to {}", state.event);
        }

        Connection.Type type;
        // Type order: an SSL remote that goes through a proxy is PROXIED, a remote whose label has
        // TLS info is OPAQUE_TLS, and anything else is OPAQUE.
        if (remote instanceof SSLRemoteConnection && ((SSLRemoteConnection)remote).isProxied()) {
            type = Connection.Type.PROXIED;

        } else if (remote.getLabel().getTlsInfo() != null) {
            type = Connection.Type.OPAQUE_TLS;

        } else {
            type = Connection.Type.OPAQUE;

        }
        state.connection.setType(type);
        state.event.setTunnel(true);

        context.notifyRequestHeaders(state.event);

        context.notifyRequestSent(state.event);

        FrameInput clientInput = state.client.getInput();
        HttpHeaderWriter clientOutput = state.client.getOutput();

        HttpHeaderWriter remoteOutput = remote.getOutput();
        FrameInput remoteInput = remote.getInput();

        RelayPipe fromClient = new SslRelayPipe(clientInput, remoteOutput, context, state.event);
        RelayPipe fromRemote = new ServerHandshakeContext(remoteInput, clientOutput, context, state.event);

        fromClient.start();
        fromRemote.start();

        context.markPending(state.event);

        boolean clientFlushed, remoteClosed;
        clientFlushed = remoteClosed = false;
        synchronized (fromRemote) {
            synchronized (fromClient) {
                // Runs while either direction is still open, so one side can finish while the
                // other keeps sending.
                while (fromRemote.isOpen() || fromClient.isOpen()) {
                    if (pumpBoth(fromRemote, fromClient, state.connection))
                        break;

                    // The first time client-to-remote closes without error, the remote side is
                    // closed so the server sees the end of client data; an error ends the loop.
                    if (!fromClient.isOpen() && !clientFlushed) {
                        clientFlushed = true;
                        if (null != fromClient.getError())
                            break;
                        try {
                            remote.closeRemote();
                        } catch (IOException e) {
                            // Nothing
                        }
                    }
                    // The first time remote-to-client closes without error, the client output is
                    // flushed; an error ends the loop.
                    if (!fromRemote.isOpen() && !remoteClosed) {
                        remoteClosed = true;
                        if (null != fromRemote.getError())
                            break;
                        try {
                            state.client.flush();
                        } catch (IOException e) {
                            // Nothing
                        }
                    }
                    try {
                        // Waits up to 100 ms on each pipe, so a cycle without notifications lasts
                        // about 200 ms.
                        fromRemote.wait(100);
                    } catch (InterruptedException ir) {
                        // Nothing
                    }
                    try {
                        fromClient.wait(100);
                    } catch (InterruptedException ir) {
                        // Nothing
                    }
                }
            }
        }

        fromRemote.stop();
        fromClient.stop();

        // Close the remote input and client input streams
        try {
            clientInput.close();
        } catch (IOException e) {
            // Nothing
        }
        try {
            remoteInput.close();
        } catch (IOException e) {
            // Nothing
        }

        if (null != fromRemote.getError()) {
            // With zero response bytes the remote error is rethrown so handleConnection reports
            // it. Otherwise it is logged, unless the connection is closed or the message matches a
            // reset.
            if (state.event.getResponseSize() == 0L) {
                throw fromRemote.getError();
            }
            if (!state.connection.isClosed() && !isConnectionReset(fromRemote.getError())) {
                log.warn(state.event + ": " + fromRemote.getError(), fromRemote.getError());
            }
        }

        state.event.setReceivingBuffer(null);
        state.event.setReceivingBufferLength(0);

        context.notifyResponseHeaders(state.event);

        remoteOutput.flush();

        state.event.setEndTime(new Date());

        // Release the event's data buffers
        state.event.setReceivingBuffer(null);
        state.event.setReceivingBufferLength(0);

        context.notifyEnd(state.event);
        context.notifyClosed(state.event);

        clientOutput.flush();
    }

    /**
     * Sends the upgrade request; any status other than 101 is written back as an ordinary
     * response. On 101, it sends the response headers to the client, negotiates extensions, and
     * relays frames both ways until either direction closes. It then drains and closes all four
     * streams and ends the event.
     */
    private void handleWebSocket(ProxyChannel channel, TransactionState state) throws IOException, ProxyException {
        if (log.isDebugEnabled()) {
            log.debug("Handling WebSocket request to {}", state.event);
        }

        state.event.setWebSocket(true);

        boolean reusable = channel.isReusable();

        RequestExchange exchange = new RequestExchange(context, state.event, state.client, channel, reusable, true);
        UpgradeResponse upgrade = exchange.handleUpgrade((HttpFields) state.event.getRequestHeader());

        // 101 Switching Protocols
        if (upgrade.getResponse().getResponseStatus() != 101) {
            exchange.writeResponse((HttpFields) state.event.getRequestHeader(), upgrade.getResponse(), upgrade.getBody(), upgrade.getFlags(), false);
            return;
        }

        context.markPending(state.event);

        FrameInput clientInput = state.client.getInput();
        HttpHeaderWriter clientOutput = state.client.getOutput();

        clientOutput.writeHeaders(upgrade.getResponse(), true);
        clientOutput.flush();

        context.notifyWebSocket(state.event);

        String[] extensionHeaders = upgrade.getResponse().getFieldValues("Sec-WebSocket-Extensions");
        // Extensions come from the server's Sec-WebSocket-Extensions response values, and both
        // pipes get the same set.
        WebSocketExtension[] extensions = WebSocketExtensions.negotiate(extensionHeaders);

        if (log.isDebugEnabled()) {
            log.debug("Negotiated WebSocket extensions: {}", Arrays.toString(extensionHeaders));
        }

        OutputStream serverOutput = channel.getOutput();
        InputStream serverInput = channel.getInput();
        RelayPipe fromClient = new WebSocketClientPipe(clientInput, serverOutput, context, state.event, extensions);
        RelayPipe fromRemote = new BinaryTransferable(serverInput, clientOutput, context, state.event, extensions);

        fromClient.start();
        fromRemote.start();

        synchronized (fromRemote) {
            synchronized (fromClient) {
                // Unlike tunnel, this stops as soon as either direction closes.
                while (fromRemote.isOpen() && fromClient.isOpen()) {
                    if (pumpBoth(fromRemote, fromClient, state.connection))
                        break;

                    try {
                        fromRemote.wait(100);
                    } catch (InterruptedException ir) {
                        // Nothing
                    }
                    try {
                        fromClient.wait(100);
                    } catch (InterruptedException ir) {
                        // Nothing
                    }
                }
            }
        }

        fromRemote.stop();
        fromClient.stop();

        // Stopped pipes are drained before the streams are closed.
        fromRemote.drain();
        fromClient.drain();

        // Close the remote input and client input streams
        try {
            clientInput.close();
        } catch (IOException e) {
            // Nothing
        }
        try {
            serverInput.close();
        } catch (IOException e) {
            // Nothing
        }
        try {
            serverOutput.close();
        } catch (IOException e) {
            // Nothing
        }
        try {
            clientOutput.close();
        } catch (IOException e) {
            // Nothing
        }

        if (null != fromRemote.getError()) {
            // With zero response bytes the error is rethrown; otherwise it is logged unless the
            // connection is closed or reset.
            if (state.event.getResponseSize() == 0) {
                throw fromRemote.getError();
            } else if (!state.connection.isClosed() && !isConnectionReset(fromRemote.getError())) {
                log.warn(state.event + ": " + fromRemote.getError(), fromRemote.getError());
            }
        }

        state.event.setEndTime(new Date());

        // Release the event's data buffers
        state.event.setReceivingBuffer(null);
        state.event.setReceivingBufferLength(0);

        context.notifyEnd(state.event);
        context.notifyClosed(state.event);
    }

    private static boolean isWebSocketUpgrade(Fields header) {
        // Null-safe; matches an Upgrade value of "websocket" in any letter case.
        if (header != null && "websocket".equalsIgnoreCase(header.getField("Upgrade")))
            return true;

        return false;
    }

    /**
     * A WebSocket upgrade maps a secure protocol to WSS and any other to WS; without an upgrade
     * the input protocol is returned as is.
     */
    protected static Protocol upgradeProtocol(Protocol protocolIn, Fields header) {
        if (isWebSocketUpgrade(header))
            return protocolIn.isSecure() ? Protocol.WSS : Protocol.WS;

        return protocolIn;
    }

    /**
     * Returns false without touching the pipes when markInUse(false) fails, so callers keep
     * waiting. Otherwise, while both pipes are open, it moves each amount drained from t2 into t1
     * until acknowledge returns true. It then returns true, which makes both callers leave their
     * wait loops.
     */
    private static boolean pumpBoth(final RelayPipe t1, final RelayPipe t2, Connection connection) {
        if (!connection.markInUse(false)) {
            return false;
        }

        while (t1.isOpen() && t2.isOpen()) {
            long d = t2.drain();
            t1.transfer(d);
            if (t2.acknowledge(d)) {
                break;
            }
        }
        return true;
    }

    /**
     * Test if an exception is caused by a connection reset.
     *
     * @return true if a connection reset, otherwise false.
     */
    private static boolean isConnectionReset(IOException e) {
        String msg;
        // Matches on the message text only; a null message counts as no reset.
        if (null != (msg = e.getMessage())) {
            if (msg.indexOf("Connection reset by peer")!=-1) return true;
            if (msg.indexOf("Connection reset")!=-1) return true;
            if (msg.indexOf("Broken pipe")!=-1) return true;
            if (msg.indexOf("Socket closed")!=-1) return true;
        }
        
        return false;
    }
    
    private void handleIOFailure(ProxyEvent event, IOException e) throws IOException {
        // A reset sets the end time and notifies closed, with no error report; any other failure
        // is rethrown to the caller.
        if (isConnectionReset(e)) {
            markTransactionEnd(event);           

            context.notifyClosed(event);

        } else {
            throw e;
        }
    }

    private static boolean isSocketReset(SocketException e) {
        {
            String msg;
            // Narrower than isConnectionReset: only the two "Connection reset" texts count, not
            // "Broken pipe" or "Socket closed".
            if (null != (msg = e.getMessage())) {
                if (msg.indexOf("Connection reset by peer")!=-1) return true;
                if (msg.indexOf("Connection reset")!=-1) return true;
            }
        }

        return false;
    }

    private void handleSocketFailure(ProxyEvent event, SocketException e) throws SocketException {
        // Same handling as handleIOFailure, but using the narrower reset test.
        if (isSocketReset(e)) {
            markTransactionEnd(event);

            context.notifyClosed(event);

        } else {
            throw e;
        }
    }

    private static void markTransactionEnd(ProxyEvent event) {
        // Keeps the first end time recorded, so later reports in the same transaction leave it
        // unchanged.
        event.setTransactionEndIfUnset(new Date());
    }

    private void readRequest(ProxyEvent event, FrameInput input) throws IOException {
        // Pending input is dropped before the header is read.
        input.discardPending();

        HttpFields requestHeader = input.readHeaders(true);

        if (log.isDebugEnabled()) {
            log.debug("Received request {}", requestHeader.getFirstLine());
        }

        // Start time is when the header was received, not when parsing finished. Listeners are
        // told of the start before the header is attached to the event.
        event.setStartTime(new Date(requestHeader.getReceiveTime()));

        // Notify any listeners of event start
        context.notifyRequestStart(event);

        event.setRequestHeader(requestHeader);
        event.setRequestHeaderSize((int)requestHeader.getRawSize());
    }

    /**
     * @param event the request
     * @return the unparsed URL
     */
    protected String parseRequestLine(ProxyEvent event) throws HttpFieldsException {
        // Requires the request header to be an HttpFields; the cast throws otherwise.
        event.setMethod(((HttpFields)event.getRequestHeader()).getRequestMethod());
        event.setProtocolVersion(((HttpFields)event.getRequestHeader()).getRequestProtocolVersion());
        return ((HttpFields)event.getRequestHeader()).getRequestString();
    }

    /**
     * Absolute URLs are parsed directly. A relative URL starting with "/" is accepted only in
     * transparent mode or when relative URLs are allowed, and is prefixed with the chosen scheme
     * and the Host header. "/index.html" with Host "example.com" becomes scheme
     * "://example.com/index.html", with the scheme changing for a WebSocket upgrade.
     */
    protected void setRequestUrl(ProxyEvent event, String url) throws ProxyException {
        URL javaUrl;
        try {
            javaUrl = UrlUtil.parse(url);
        } catch (MalformedURLException e) {
            if (!url.startsWith("/")) {
                throw new ProxyException("Malformed request URL \"" + url + "\"");

            } else if (context.isTransparent() || context.allowsRelativeUrls()) {
                Fields header = event.getRequestHeader();
                String host = header.getHost();

                Protocol protocolIn = Protocol.HTTP;
                Protocol protocolOut = upgradeProtocol(protocolIn, header);

                url = protocolOut.protocol() + "://" + host + url;

                try {
                    javaUrl = UrlUtil.parse(url);
                } catch (MalformedURLException e2) {
                    throw new ProxyException("Malformed request URL \"" + url + "\"");
                }

            } else {
                throw new ProxyException("Malformed request URL \"" + url + "\". Consider enabling Transparent proxying.");
            }
        }
        event.setProtocol(javaUrl.getProtocol());
        event.setHost(javaUrl.getHost());
        event.setPort(javaUrl.getPort());
        event.setFile(javaUrl.getFile());
        // The default port is derived from the parsed URL by UrlUtil.defaultPort2.
        event.setDefaultPort(UrlUtil.defaultPort2(javaUrl));

        // An empty file in the URL leaves the path as "/".
        if (javaUrl.getFile().length() == 0) {
            event.setPath("/");
        }
    }

    /**
     * Hook called after the URL fields are set and before request-header notifications, for both
     * direct and tunnelled requests; it does nothing by default.
     */
    protected void onRequestStart(ProxyEvent event) {
    }
}
