/*
 * Opens and describes the outbound socket for a proxied request along one of three paths: through
 * an external proxy for the request's protocol, directly to the host's resolved addresses, or
 * through SOCKS. process chooses the path from isDirectRoute and the factory's bypassesProxy
 * answers, connects, times DNS and connect, and sets the inherited socket, streams, writer and
 * reader. matches repeats the same path choice to judge whether a later event fits what this
 * connection recorded, and forward copies this connection's address, port and proxy details onto
 * an event. protocol, socksHost and socksPort hold the state that records which path was taken.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.AddressPortFilter;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxy;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HttpRemoteConnection extends AddressPortFilter {
    /**
     * Supplies the sockets, the resolver, the bypassesProxy answers and the connection event
     * notifications.
     */
    protected AbstractProxy factory;
    /**
     * Null before process and on the direct path, "socks" on the SOCKS path, otherwise the event
     * protocol whose external proxy was used.
     */
    private String protocol;
    /**
     * The SOCKS target host and port are set only on the SOCKS path and are read only by matches.
     */
    private String socksHost;
    private int socksPort;

    public HttpRemoteConnection(AbstractProxy parent) {
        factory = parent;
    }

    @Override
    public boolean isAlive() {
        // True only after the external-proxy path; false before process, after a direct connection
        // and after SOCKS.
        if (protocol != null && !"socks".equals(protocol)) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    @SneakyThrows
    public void process(ProxyEvent event) {
        long time;

        // External-proxy path: the event has no connection or a route from the first group in
        // isDirectRoute, and bypassesProxy is true for the event's own protocol, so remoteAddress
        // and remotePort are cleared and protocol records which proxy was used.
        if (isDirectRoute(event) && factory.bypassesProxy(event.getHost(), event.getRemoteAddress(), event.getProtocol())) {
            if (log.isDebugEnabled()) log.debug("Establishing {} proxy connection", event.getProtocol());

            protocol = event.getProtocol();
            remoteAddress = null;
            remotePort = 0;

            event.setExternalProxyProtocol(protocol);
            factory.fireConnectingToRemote(event);

            time = System.currentTimeMillis();
            transport = factory.connectExternal(event.getProtocol(), event.getHost(), event.getPortOrDefault());
            event.setProxyAddress(transport.getInetAddress());
            event.setProxyPort(transport.getPort());
        }
        else if (!factory.bypassesProxy(event.getHost(), event.getRemoteAddress(), "socks")) {
            protocol = null;

            InetAddress[] addresses;
            // The host is resolved only when the event carries no address yet, and the finally
            // block records the DNS time even when resolveAll throws.
            if (event.getRemoteAddress() == null) {
                factory.fireResolvingRemote(event);
                time = System.currentTimeMillis();
                try {
                    addresses = factory.getResolver().resolveAll(event.getHost());
                }
                finally {
                    event.setDnsDuration(System.currentTimeMillis() - time);
                }
            }
            else {
                addresses = new InetAddress[] { event.getRemoteAddress() };
            }

            remotePort = event.getRemotePort();
            // A port of 0 counts as unset, so getPortOrDefault supplies it and the value is
            // written back to the event.
            if (remotePort == 0) {
                remotePort = event.getPortOrDefault();
                event.setRemotePort(remotePort);
            }

            // The timer restarts after DNS, so the connect duration covers every address attempt
            // but not the lookup.
            time = System.currentTimeMillis();
            IOException lastException = null;
            // Addresses are tried in order and the loop stops at the first one that connects; the
            // event's address is updated before each attempt, so fireConnectingToRemote reports
            // the address being tried.
            for (InetAddress address : addresses) {
                try {
                    remoteAddress = address;
                    event.setRemoteAddress(address);
                    factory.fireConnectingToRemote(event);
                    transport = factory.connectDirect(event.getProtocol(), address, event.getHost(), remotePort);
                    lastException = null;
                    break;
                }
                catch (IOException ioe) {
                    // Only the first failure is kept, and a success clears it; if two addresses
                    // are both refused, the first address's exception is the one thrown.
                    if (lastException == null) {
                        lastException = ioe;
                    }

                    log.debug("Error connecting to IP address {}: {}", address, ioe.getMessage());
                }
            }

            if (lastException != null) {
                throw lastException;
            }
        }
        else {
            if (log.isDebugEnabled()) log.debug("Establishing SOCKS proxy connection");

            // SOCKS path: the host and port passed to connectViaSocks are saved so that matches
            // can compare later events with this target.
            protocol = "socks";
            remoteAddress = null;
            remotePort = 0;

            event.setExternalProxyProtocol(protocol);
            factory.fireConnectingToRemote(event);

            time = System.currentTimeMillis();
            transport = factory.connectViaSocks(event.getProtocol(), event.getRemoteAddress(), event.getHost(), event.getPortOrDefault());
            socksHost = event.getHost();
            socksPort = event.getPortOrDefault();
            event.setProxyAddress(transport.getInetAddress());
            event.setProxyPort(transport.getPort());
        }

        if (log.isDebugEnabled()) log.debug("Established connection to {}", transport.getRemoteSocketAddress());

        // All three paths continue here with the same socket in both socket and transport.
        socket = transport;
        annotateConnection(event);
        event.setRemoteLocalPort(socket.getLocalPort());
        event.setKeptAlive(false);

        output = transport.getOutputStream();
        input = transport.getInputStream();

        // The duration starts at the timestamp taken just before connecting on the chosen path.
        event.setConnectDuration(System.currentTimeMillis() - time);
        factory.fireConnectedToRemote(event);

        // The header writer and reader wrap the raw streams only after the connect has succeeded
        // and listeners have been told.
        writer = new FieldsWriter(output);
        reader = new HttpHeaderInputStream(input);
    }

    /**
     * Returns true for no connection or an HTTP, SOCKS_HTTP, REVERSE or FORWARD_HTTP route, false
     * for SOCKS or FORWARD, and throws IllegalArgumentException for any other route.
     */
    private static boolean isDirectRoute(ProxyEvent event) {
        Connection connection = event.getConnection();
        if (connection == null) {
            return true;
        }
        else {
            Connection.Route route = connection.getRoute();
            switch (route) {
                case HTTP:
                case SOCKS_HTTP:
                case REVERSE:
                case FORWARD_HTTP:
                    return true;
                case SOCKS:
                case FORWARD:
                    return false;
                default:
                    throw new IllegalArgumentException("Unrecognised route " + route);
            }
        }
    }

    @Override
    @SneakyThrows
    public boolean matches(ProxyEvent event) {
        // The same conditions as in process pick the path; false means the event agrees with this
        // connection, which holds here only when the stored protocol equals the event's protocol.
        if (isDirectRoute(event) && factory.bypassesProxy(event.getHost(), event.getRemoteAddress(), event.getProtocol())) {
            if (safeEquals(protocol, event.getProtocol())) {
                return false;
            }
            else {
                return true;
            }
        }
        else if (factory.bypassesProxy(event.getHost(), event.getRemoteAddress(), "socks")) {
            if (!safeEquals(protocol, "socks")) {
                return true;
            }
            else if (event.getHost().equals(socksHost) && event.getPortOrDefault() == socksPort) {
                return false;
            }
            else {
                return true;
            }
        }
        else {
            // Check the port
            int port = event.getRemotePort();
            if (port == 0) {
                port = event.getPortOrDefault();
            }
            if (port != remotePort) {
                return true;
            }

            // If the address is known, we ought to match on this
            if (event.getRemoteAddress() != null) {
                if (!safeEquals(event.getRemoteAddress(), remoteAddress)) {
                    return true;
                }

                String name = remoteAddress == null ? null : remoteAddress.getHostName();
                if (HttpUtils.isSecureProtocol(event.getProtocol()) && !safeEquals(event.getHost(), name)) {
                    return true;
                }

                // This is a match
                return false;
            }

            // Without an event address, an event host equal to the host name of remoteAddress
            // matches at once.
            String name = remoteAddress == null ? null : remoteAddress.getHostName();
            if (safeEquals(event.getHost(), name)) {
                return false;
            }
            else {
                // SSL connections aren't resolved against the destination IP address
                if (HttpUtils.isSecureProtocol(event.getProtocol())) {
                    return true;
                }

                // Check against the current connection, if different, check via DNS
                long start = System.currentTimeMillis();
                try {
                    // Any resolved address equal to remoteAddress is a match and is stored on the
                    // event; an unknown host counts as no match, and the DNS time is recorded on
                    // every outcome.
                    for (InetAddress address : factory.getResolver().resolveAll(event.getHost())) {
                        if (safeEquals(address, remoteAddress)) {
                            event.setRemoteAddress(address);
                            return false;
                        }
                    }
                    return true;
                }
                catch (UnknownHostException e) {
                    return true;
                }
                finally {
                    event.setDnsDuration(System.currentTimeMillis() - start);
                }
            }
        }
    }

    @Override
    public final void forward(ProxyEvent event) {
        // Only values the event lacks are filled in (a null address, a 0 port or a 0 local port),
        // so values already set on the event are kept.
        if (event.getRemoteAddress() == null) {
            event.setRemoteAddress(remoteAddress); // Save the IP address for later
        }
        if (event.getRemotePort() == 0) {
            event.setRemotePort(remotePort);
        }
        if (socket != null && event.getRemoteLocalPort() == 0) {
            event.setRemoteLocalPort(socket.getLocalPort());
        }
        // The proxy protocol, address and port are reported only for the external-proxy and SOCKS
        // paths, where protocol is non-null.
        if (protocol != null) {
            event.setExternalProxyProtocol(protocol);
            if (transport != null) {
                event.setProxyAddress(transport.getInetAddress());
                event.setProxyPort(transport.getPort());
            }
        }
        annotateConnection(event);
    }

    private void annotateConnection(ProxyEvent event) {
        if (transport != null) {
            // The identity hash tags each event with the socket that served it, so events that
            // share this connection show the same "#n" value.
            event.setConnectionAttribute("Server Connection", "#" + System.identityHashCode(transport));
            if (protocol != null) {
                // On the proxied paths a second attribute named after the protocol, such as "socks
                // proxy", holds the proxy's address and port.
                event.setConnectionAttribute(protocol + " proxy", transport.getInetAddress().toString() + ":" + transport.getPort());
            }
        }
    }

    /**
     * Gives "#" plus the socket's identity hash, followed by the host name in brackets when
     * getRemoteAddress returns an address.
     */
    public final String describe() {
        InetAddress address = getRemoteAddress();
        if (address == null) {
            return "#" + System.identityHashCode(transport);
        }
        else {
            return "#" + System.identityHashCode(transport) + " [" + address.getHostName() + "]";
        }
    }

    @Override
    public boolean isReusable() {
        return false;
    }
}
