/*
 * Tracks one client connection accepted by the proxy: its peer endpoint, the route it arrived by,
 * a type that is fixed once it is known, and the remote handlers opened on its behalf.
 * selectHandler picks a handler for each request or creates one, and stores new ones through
 * addHandler, so the list works as a cache that findAddressByHost also searches. shutdown and
 * closeHandlers close every stored handler and empty the list. release and markKeepOpen coordinate
 * closing the peer between the input side and a caller that asked to keep it open.
 */
package com.xk72.proxy;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpRemoteConnection;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.ssl.SSLRemoteConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

public class Connection {
    public Connection(
        com.xk72.proxy.server.SocketProxyServer factory, Connection parent, Endpoint peer, Route route, ProxyHandler remoteConnection) {
        this.factory = factory;
        this.parent = parent;
        this.peer = peer;
        this.route = route;

        if (remoteConnection != null) addHandler(remoteConnection);
    }

    /**
     * Sets the type only once. A repeat call with the same value is ignored and a different value
     * throws, so a connection already set to HTTP_1 cannot later become OPAQUE.
     */
    public final void setType(Type type) {
        if (this.type == null) this.type = type;
        else if (this.type != type) throw new IllegalStateException("Already initialised with different type");
    }

    /**
     * Marks a connection that never got a type as UNUSED; a type that is already set is left
     * alone.
     */
    public final void ensureType() {
        if (type == null) type = Type.UNUSED;
    }

    @Getter
    private final Connection parent;
    @Getter
    private final Endpoint peer;
    @Getter
    private final Route route;

    @Getter
    private volatile boolean shutdownRequested = false;
    
    /**
     * Copy-on-write lets selectHandler and findAddressByHost iterate while another thread adds a
     * handler. Adds and the close-and-clear in closeHandlers are also synchronized on this
     * connection.
     */
    private final List<ProxyHandler> handlers = new CopyOnWriteArrayList<>();
    private final com.xk72.proxy.server.SocketProxyServer factory;
    /**
     * Set by release once input handling has ended; markKeepOpen returns it so the caller learns
     * whether release already ran.
     */
    private volatile boolean inputDone = false;
    /**
     * Requested through markKeepOpen; when it is set, release closes the peer.
     */
    private volatile boolean keepOpen = false;

    @Getter private volatile Type type;

    @Getter @Setter private volatile String name;
    @Getter @Setter private volatile String alias;
    @Getter private volatile String description;

    /**
     * Sets the shutdown flag first, then closes the peer and all handlers. IOExceptions from both
     * are swallowed so the second step still runs if the first fails.
     */
    public final void shutdown() {
        shutdownRequested = true;
        
        try {
            peer.close();
        } catch (IOException ex) {}
        
        try {
            closeHandlers();
        } catch (IOException ex) {}
    }
    
    /**
     * Records that input is done and closes the peer only when keep-open was requested; without
     * that request the peer is left open here.
     */
    public final void release() {
        inputDone = true;
        if (keepOpen) try {
            peer.close();
        } catch (IOException ex) {
        }
    }
    
    /**
     * Only a true argument changes state, so passing false never clears an earlier request;
     * clearKeepOpen does that.
     */
    public final boolean markKeepOpen(boolean keepOpen) {
        if (keepOpen) this.keepOpen = true;
        return inputDone;
    }

    public final void clearKeepOpen() {
        keepOpen = false;
    }

    @SneakyThrows
    public final ProxyHandler selectHandler(ProxyEvent proxyEvent) {
        // CONNECT requests always get a fresh tunnel handler, and cached handlers are not
        // consulted.
        if (proxyEvent.getMethod().equalsIgnoreCase("CONNECT")) {    // Escolhe o SSLRemoteConnection para tunnel
            return addHandler(new SSLRemoteConnection(factory));
        }

        boolean upgrade = false;
        final String protocol = proxyEvent.getProtocol();
        // Plain http and ws requests take the HTTP path. Any other protocol must pass
        // HttpUtils.isSecureProtocol, or the request is rejected with its request line in the
        // message.
        if ("http".equals(protocol) || "ws".equals(protocol)) {
            upgrade = true;
        } else if (!HttpUtils.isSecureProtocol(proxyEvent.getProtocol()))
            throw new ProxyException("Unsupported protocol \"" + proxyEvent.getProtocol() +
                "\" in request \"" + ((HttpFields)proxyEvent.getRequestHeader())
                .getRequestString() + "\"");

        // Tenta reaproveitar um handler existente
        // Uso lista de handlers como cache dos HttpRemoteConnection/SocketRemoteConnections
        for (final ProxyHandler handler : handlers) if (upgrade || handler.isReusable()) {
            if (!handler.matches(proxyEvent)) {
                return handler;
            }
        }

        // No cached handler was returned, so a new one for the chosen protocol path is created and
        // cached.
        if (upgrade) return addHandler(new HttpRemoteConnection(factory));
        else return addHandler(new SSLRemoteConnection(factory));
    }

    public final InetAddress findAddressByHost(String host) {
        // Localiza handlers baseados em Sockets, e verifica se o hostname corresponde
        // Se corresponder, reaproveita o endereço dele.
        for (final ProxyHandler proxyHandler : handlers) if (proxyHandler instanceof AddressPortFilter) {
            // Only handlers implementing AddressPortFilter are checked. The first one whose remote
            // address has a host name equal to host (case-sensitive) is returned, or null if none
            // matches.
            final InetAddress ra = ((AddressPortFilter) proxyHandler).getRemoteAddress();
            if ((ra != null) && host.equals(ra.getHostName())) return ra;
        }
        return null;
    }
    
    private synchronized ProxyHandler addHandler(ProxyHandler remoteConnection) {
        handlers.add(remoteConnection);
        return remoteConnection;
    }

    public final synchronized void closeHandlers() throws IOException {
        // Closes every handler even if some fail, clears the list, then rethrows only the first
        // IOException seen.
        IOException ioException = null;
        for (final ProxyHandler proxyHandler : handlers) try {
            proxyHandler.close();
        } catch (IOException ex) {
            if (ioException == null) ioException = ex;
        }

        handlers.clear();
        if (ioException != null) throw ioException;
    }

    public final void setDescription(String description, String statusLine, String message) {
        // Description "GET", status line "200 OK" and a null message give "GET (200 OK)"; with
        // message "x" they give "GET (200 OK) [x]".
        if (null == message) this.description = description + " (" + statusLine + ")";
        else this.description = description + " (" + statusLine + ") [" + message + "]";
    }

    /**
     * How the client reached the proxy.
     */
    public enum Route {
        HTTP("HTTP"), SOCKS("SOCKS"), SOCKS_HTTP("SOCKS (HTTP)"), FORWARD("Port Forwarding"), FORWARD_HTTP("Port Forwarding (HTTP)"), REVERSE("Reverse Proxy");

        private final String displayName;

        Route(String displayName) {
            this.displayName = displayName;
        }

        /**
         * The connection argument is not used; the label is fixed per constant.
         */
        public String getDisplayName(Connection connection) {
            return displayName;
        }
    }

    /**
     * What the connection carries, fixed once it is known.
     */
    public enum Type {
        HTTP_1("HTTP/1"), HTTP_2("HTTP/2"), HTTPS("HTTPS"), WEBSOCKET("WebSocket"), OPAQUE("Tunnel"), OPAQUE_TLS("TLS Tunnel"), PROXIED("Proxied"), UNUSED("Unused");

        private final String displayName;

        Type(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName(Connection connection) {
            return displayName;
        }
    }
}
