/*
 * Base of the proxy servers. It holds the upstream-proxy routing context, the host resolver and a
 * copy-on-write list of listeners, and it turns each stage of a proxied transaction into a status
 * change on the event, followed by a call to every listener. setState must supply the routing
 * context before findRoute, connectExternal or connectViaSocks is called; while it is unset,
 * bypassesProxy returns false. An outgoing connection passes from connectExternal to
 * connectUpstream to connectDirect, and subclasses override connectDirect to shape the socket. The
 * public fire methods reach the listener callbacks either directly or through the on methods.
 */
package com.xk72.proxy.server;

import com.xk72.common.net.util.AddressUtils;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.dns.AddressResolver;
import com.xk72.dns.HostResolver;
import com.xk72.proxy.AddressFilter;
import com.xk72.proxy.ConnectionRegistry;
import com.xk72.proxy.Connection;
import com.xk72.proxy.FallbackBindSocket;
import com.xk72.proxy.ProxyContext;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventListener;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.ExternalProxyConfiguration;
import com.xk72.proxy.socks.SocksClient;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class AbstractProxy implements ProxyEventListener, ConnectionRegistry {

    /**
     * Matches local names given as text, ignoring case: localhost with or without a trailing dot,
     * 127.0.0. followed by one to three digits, and bracketed IPv6 loopback forms such as [::1],
     * [0::1] or [0:0:0:0:0:0:0:1]. bypassesProxy consults it only when no IP is passed.
     */
    private static final Pattern localhostPattern = Pattern.compile("^(localhost\\.?|127\\.0\\.0\\.[0-9]{1,3}|\\[(((0\\:){7})|((0\\:){1,6}\\:)|(\\:\\:))1\\])$", Pattern.CASE_INSENSITIVE);

    /**
     * Read by SocketProxyServer.shouldAccept when each connection task runs; null accepts every
     * client address.
     */
    protected AddressFilter addressFilter;

    /**
     * addListener replaces this list as a whole instead of changing it, so the fire methods
     * iterate a stable snapshot without locking. The field is volatile so that connection threads
     * see the new list.
     */
    private transient volatile ArrayList<ProxyListener> listeners;
    /**
     * Every upstream host lookup in this class goes through this resolver, so replacing it with
     * setResolver affects only later lookups.
     */
    private HostResolver resolver;

    /**
     * Null until setState is called. findRoute, connectExternal and connectViaSocks dereference it
     * without a null check.
     */
    private ProxyContext externalProxies;

    public AbstractProxy() {
        listeners = new ArrayList<ProxyListener>();
        resolver = new AddressResolver();
    }

    /**
     * Does nothing here. finalize calls it, and ThrottledProxy overrides it to reset its throttle
     * entries.
     */
    public void release() {
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Returns true only when a route exists for the protocol, it is active, the host
     * passes the checks below, and the connection list does not match it.
     */
    public final boolean bypassesProxy(final String host, final InetAddress ip, final String protocol) {
        final ProxyContext p = externalProxies;
        if (p != null) {
            final ExternalProxyConfiguration u = p.getRoute(protocol);
            if (u != null && u.isActive()) {
                // A host with the reserved suffix tested here never qualifies. A target with a
                // loopback IP qualifies only if the upstream proxy host itself resolves to
                // loopback, which isLoopbackHost checks. A null host or null ip skips its half of
                // the test.
                if ((host == null || !host.endsWith(".charles")) && (ip == null || !ip.isLoopbackAddress() || isLoopbackHost(u))) {
                    // When the context is active, local targets are excluded: a name that matches
                    // localhostPattern when no IP is known, or a loopback IP. When the context is
                    // inactive, this test always passes.
                    if (!p.isActive() || !(ip == null && localhostPattern.matcher(host).matches() || ip != null && ip.isLoopbackAddress())) {
                        // With no connection list, every host that gets this far returns true.
                        if (p.getConnections() == null) {
                            return true;
                        } else {
                            final String toMatch;
                            if (ip == null) {
                                toMatch = host;
                            } else {
                                // getHostName may do a reverse DNS lookup. If the result is a
                                // literal such as 0:0:0:0:0:0:0:1 and isIpv6Literal accepts it in
                                // brackets, the match uses [0:0:0:0:0:0:0:1], in the same form as
                                // a bracketed list entry. A plain name such as example.com stays
                                // unbracketed.
                                final String hostName = ip.getHostName();
                                final String bracketed = "[" + hostName + "]";
                                toMatch = AddressUtils.isIpv6Literal(bracketed) ? bracketed : hostName;
                            }
                            final Location l = new Location(protocol, toMatch);
                            // True means that no entry in the connection list matches the
                            // location.
                            return !HostMatcher.matches(l, p.getConnections());
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resolves the upstream proxy host and reports whether it is a loopback address. A name that
     * cannot be resolved counts as not loopback.
     */
    private boolean isLoopbackHost(final ExternalProxyConfiguration u) {
        try {
            return resolver.resolve(u.getHost()).isLoopbackAddress();
        } catch (final UnknownHostException e) {
            return false;
        }
    }

    /**
     * Requires setState to have been called and a "socks" route to exist. Credentials are set only
     * when the proxy requires authentication.
     */
    public final FallbackBindSocket connectViaSocks(final String src, final InetAddress srcIp, final String remoteHost, final int port) throws IOException {
        final ExternalProxyConfiguration u = externalProxies.getRoute("socks");
        // The proxy host is resolved again on each call through the current resolver. A failed
        // lookup throws UnknownHostException, an IOException, before any SOCKS client is built.
        final SocksClient socks = new ServerSocksClient(this, resolver.resolve(u.getHost()), u.getPort());
        if (u.isRequiresAuthentication()) {
            socks.setUsername(u.getUsername());
            socks.setPassword(u.getPassword());
        }
        // src and srcIp are passed through together with the target, and the SOCKS client opens
        // the socket.
        return socks.connect(src, srcIp, remoteHost, port);
    }

    /**
     * With no route, or a route that is not active, this throws instead of falling
     * back to a direct connection.
     */
    public final FallbackBindSocket connectExternal(final String protocol, final String host, final int port) throws IOException {
        // Needs setState first, and throws NullPointerException until it has been called.
        final ExternalProxyConfiguration u = externalProxies.getRoute(protocol);
        if (u != null && u.isActive()) {
            // The protocol goes in as connectUpstream's first argument and reaches connectDirect
            // as its origin host, which is where ThrottledProxy's shouldThrottle sees it.
            return connectUpstream(protocol, host, port, u);
        }
        throw new IOException("Attempted to connect to external proxy for protocol \"" + protocol + "\" but no external proxy configured");
    }

    /**
     * Connects to the upstream proxy itself, not to remoteHost:remotePort. The proxy address comes
     * from resolving next.getHost().
     */
    protected FallbackBindSocket connectUpstream(final String proxyHost, final String remoteHost, final int remotePort, final ExternalProxyConfiguration next) throws IOException {
        return connectDirect(proxyHost, resolver.resolve(next.getHost()), next.getHost(), next.getPort());
    }

    public FallbackBindSocket connectDirect(final String originHost, final InetAddress originIp, final String remoteHost, final int remotePort) throws IOException {
        // Opens a plain socket to originIp at remotePort. ThrottledProxy overrides this method to
        // choose a throttled socket instead.
        return new FallbackBindSocket(originIp, remotePort);
    }

    @Override
    public final ExternalProxyConfiguration findRoute(final String protocol) {
        // Returns null when no route exists for the protocol, and needs setState first.
        return externalProxies.getRoute(protocol);
    }

    @Override
    public final void setState(final ProxyContext context) {
        // Each routing call reads this field again, so a new context applies to later connections.
        this.externalProxies = context;
    }

    @Override
    public final synchronized void addListener(final ProxyListener l) {
        // Copy, add, then publish the new list. A listener added twice is notified twice, and
        // synchronized keeps two concurrent adds from losing one of them.
        final ArrayList<ProxyListener> newList = new ArrayList<ProxyListener>(listeners);
        newList.add(l);
        this.listeners = newList;
    }

    /**
     * Registers the application's listener list (a SortedListenerList) after the listeners the
     * server installed itself, such as the reverse proxy's response rewriter.
     */
    public final void setProxyListeners(final ProxyListener l) {
        addListener(l);
    }

    public final void fireConnectionEstablished(final Connection client) {
        // Listeners run in registration order on the calling thread. An unchecked exception thrown
        // by one of them skips the rest. Neither connection method changes any event status.
        for (final ProxyListener l : listeners) {
            l.connectionEstablished(client);
        }
    }

    public final void fireConnectionTerminated(final Connection client) {
        for (final ProxyListener l : listeners) {
            l.connectionTerminated(client);
        }
    }

    @Override
    public final void onStart(final ProxyEvent event) {
        // Each stage method sets the event status before it notifies listeners, so every listener
        // reads the status of the stage it is called for.
        event.setStatus(ProxyEventStatus.BEFORE);
        for (final ProxyListener l : listeners) {
            l.transactionConnect(event);
        }
    }

    @Override
    public final void onConnect(final ProxyEvent event) {
        event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_FIRST_LINE);
        for (final ProxyListener l : listeners) {
            l.receivedRequestAddress(event);
        }
    }

    @Override
    public final void onRequestComplete(final ProxyEvent event) {
        event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_URL);
        for (final ProxyListener l : listeners) {
            l.receivedRequestURL(event);
        }
    }

    @Override
    public final void onResponseStart(final ProxyEvent event) {
        // Request-header stage, reached through fireRequestHeaders.
        event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_HEADER);
        for (final ProxyListener l : listeners) {
            l.receivedRequestHeader(event);
        }
    }

    @Override
    public final void onRequestReceived(final ProxyEvent event) throws ProxyException {
        // A ProxyException thrown by a listener propagates to fireRequestReady's caller and skips
        // the listeners after it.
        event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_BODY);
        for (final ProxyListener l : listeners) {
            l.receivedRequest(event);
        }
    }

    @Override
    public final void onRequestData(final ProxyEvent event, final byte[] data, final int len) {
        event.setStatus(ProxyEventStatus.RECEIVING_REQUEST_BODY);
        // Every listener receives the same array and length.
        for (final ProxyListener l : listeners) {
            l.receivingRequestBody(event, data, len);
        }
    }

    @Override
    public final void onRequestHeaders(final ProxyEvent event) {
        // Sets the response-header status and calls receivedResponseHeader. fireResponseHeaders is
        // the entry point that reaches it.
        event.setStatus(ProxyEventStatus.RECEIVED_RESPONSE_HEADER);
        for (final ProxyListener l : listeners) {
            l.receivedResponseHeader(event);
        }
    }

    @Override
    public final void onResponseData(final ProxyEvent event, final byte[] data, final int len) {
        event.setStatus(ProxyEventStatus.RECEIVING_RESPONSE_BODY);
        for (final ProxyListener l : listeners) {
            l.receivingResponseBody(event, data, len);
        }
    }

    @Override
    public final void onFinish(final ProxyEvent event) {
        // Final response stage, reached through fireResponseComplete.
        event.setStatus(ProxyEventStatus.RECEIVED_RESPONSE_BODY);
        for (final ProxyListener l : listeners) {
            l.receivedResponse(event);
        }
    }

    public final void fireWebSocketEstablished(final ProxyEvent event) {
        // Opening a WebSocket reuses the request-body status. fireWebSocketOpened routes here.
        event.setStatus(ProxyEventStatus.RECEIVING_REQUEST_BODY);
        for (final ProxyListener l : listeners) {
            l.webSocketEstablished(event);
        }
    }

    public final void fireRequestWebSocketMessage(final ProxyEvent event, final WebSocketMessage message) throws ProxyException {
        // Request-side messages set the request-body status and response-side messages set the
        // response-body status, so the status shows the direction of the latest frame.
        event.setStatus(ProxyEventStatus.RECEIVING_REQUEST_BODY);
        for (final ProxyListener l : listeners) {
            l.receivingRequestWebSocketMessage(event, message);
        }
    }

    public final void fireResponseWebSocketMessage(final ProxyEvent event, final WebSocketMessage message) throws ProxyException {
        event.setStatus(ProxyEventStatus.RECEIVING_RESPONSE_BODY);
        for (final ProxyListener l : listeners) {
            l.receivingResponseWebSocketMessage(event, message);
        }
    }

    /**
     * Leaves the event status unchanged, unlike the response-side method. The WebSocket methods
     * declare ProxyException so that the frame parsers' listeners may report it.
     */
    public final void fireRequestWebSocketParsingAborted(final ProxyEvent event) throws ProxyException {
        for (final ProxyListener l : listeners) {
            l.requestWebSocketMessageParsingAborted(event);
        }
    }

    public final void fireResponseWebSocketParsingAborted(final ProxyEvent event) throws ProxyException {
        event.setStatus(ProxyEventStatus.RECEIVING_RESPONSE_BODY);
        for (final ProxyListener l : listeners) {
            l.responseWebSocketMessageParsingAborted(event);
        }
    }

    @Override
    public final void onFailure(final ProxyEvent event) {
        // Sets COMPLETE and calls transactionComplete. fireTransactionComplete is the entry point
        // that reaches it.
        event.setStatus(ProxyEventStatus.COMPLETE);
        for (final ProxyListener l : listeners) {
            l.transactionComplete(event);
        }
    }

    @Override
    public final void onBlock(final ProxyEvent event) {
        // Sets EXCEPTION and calls transactionException. fireTransactionFailed is the entry point
        // that reaches it.
        event.setStatus(ProxyEventStatus.EXCEPTION);
        for (final ProxyListener l : listeners) {
            l.transactionException(event);
        }
    }

    public final void fireTransactionBlocked(final ProxyEvent event) {
        event.setStatus(ProxyEventStatus.BLOCKED);
        for (final ProxyListener l : listeners) {
            l.transactionBlocked(event);
        }
    }

    public final void fireTransactionCancelled(final ProxyEvent event) {
        // Uses the same EXCEPTION status as onBlock but calls cancelTransaction.
        // fireTransactionAborted routes here.
        event.setStatus(ProxyEventStatus.EXCEPTION);
        for (final ProxyListener l : listeners) {
            l.cancelTransaction(event);
        }
    }

    public final void fireResolvingRemote(final ProxyEvent event) {
        // The RESOLVING, CONNECTING and CONNECTED stages follow the outbound connection to the
        // remote side.
        event.setStatus(ProxyEventStatus.RESOLVING);
        for (final ProxyListener l : listeners) {
            l.resolvingRemote(event);
        }
    }

    public final void fireConnectingToRemote(final ProxyEvent event) {
        event.setStatus(ProxyEventStatus.CONNECTING);
        for (final ProxyListener l : listeners) {
            l.connectingToRemote(event);
        }
    }

    public final void fireConnectedToRemote(final ProxyEvent event) {
        event.setStatus(ProxyEventStatus.CONNECTED);
        for (final ProxyListener l : listeners) {
            l.connectedToRemote(event);
        }
    }

    public final void setAddressFilter(final AddressFilter addressFilter) {
        this.addressFilter = addressFilter;
    }

    /**
     * The transaction begins.
     */
    public final void fireRequestReceived(final ProxyEvent event) {
        onStart(event);
    }

    /**
     * The request's host, port and URL are known.
     */
    public final void fireRequestTarget(final ProxyEvent event) {
        // Runs two stages in turn: the status first becomes RECEIVED_REQUEST_FIRST_LINE for
        // receivedRequestAddress, then ends at RECEIVED_REQUEST_URL after receivedRequestURL.
        onConnect(event);
        onRequestComplete(event);
    }

    public final void fireRequestHeaders(final ProxyEvent event) {
        onResponseStart(event);
    }

    /**
     * Listeners may stop the request here by throwing.
     */
    public final void fireRequestReady(final ProxyEvent event) throws ProxyException {
        onRequestReceived(event);
    }

    public final void fireResponseHeaders(final ProxyEvent event) {
        onRequestHeaders(event);
    }

    public final void fireResponseComplete(final ProxyEvent event) {
        onFinish(event);
    }

    public final void fireTransactionComplete(final ProxyEvent event) {
        onFailure(event);
    }

    public final void fireTransactionFailed(final ProxyEvent event) {
        onBlock(event);
    }

    public final void fireTransactionAborted(final ProxyEvent event) {
        fireTransactionCancelled(event);
    }

    public final void fireWebSocketOpened(final ProxyEvent event) {
        fireWebSocketEstablished(event);
    }

    public final HostResolver getResolver() {
        return resolver;
    }

    @Override
    public final void setResolver(final HostResolver resolver) {
        // Later lookups in bypassesProxy, connectViaSocks and connectUpstream use the new
        // resolver.
        this.resolver = resolver;
    }
}
