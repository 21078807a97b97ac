/*
 * Acts as a single ProxyServer registered with the ProxyManager, while driving a set of socket and
 * datagram servers that subclasses create. start() has the subclass add its servers through
 * addProxyServer and then registers this object with the manager. Settings calls such as
 * throttling, external proxy, SSL, HTTP/2 and DNS resolver go to each socket server in turn.
 * bind() does nothing, getPort() reports -1 and isBound() always reports true; unbind()
 * deregisters and stops every server.
 */
package com.solsavo.tools;

import com.solsavo.ProxyManager;
import com.solsavo.ProxyServer;
import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.config.ThrottlingConfiguration2;
import com.xk72.common.net.LocationMatch;
import com.xk72.dns.HostResolver;
import com.xk72.proxy.forwarding.DatagramForwardingProxyServer;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.ssl.intercept.SslInterceptor;
import com.xk72.throttle.TunnelThrottle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A {@link ProxyControl} implementation that delegates to one or more {@link ProxyConfig}s. */
public abstract class AbstractProxyManagerClient implements ProxyServer  {
    private final ProxyManager proxyManager;
    /**
     * Socket servers receive the settings calls; both lists are filled only by addProxyServer and
     * emptied only by unbind().
     */
    private final List<SocketProxyServer> proxyServers = new ArrayList<>();
    /** UDP forwarders: they take no proxy settings, so they are only started and stopped. */
    private final List<DatagramForwardingProxyServer> datagramServers = new ArrayList<>();

    public AbstractProxyManagerClient(ProxyManager proxyManager) {
        this.proxyManager = proxyManager;
    }

    public void start() {
        // Servers go into the lists before registration, because each setter below only reaches
        // servers already added.
        initialiseProxyServers();
        proxyManager.addProxy(this);
    }

    public abstract void initialiseProxyServers();

    protected final void addProxyServer(SocketProxyServer server) {
        proxyServers.add(server);
    }

    protected final void addProxyServer(DatagramForwardingProxyServer server) {
        datagramServers.add(server);
    }

    public boolean isActive() {
        // True as soon as any server of either kind has been added, whether or not it is running.
        return !proxyServers.isEmpty() || !datagramServers.isEmpty();
    }

    @Override
    public void unbind() throws IOException {
        // Deregisters before stopping, then stops and forgets each server, so a later start()
        // rebuilds the lists from initialiseProxyServers().
        proxyManager.removeProxy(this);
        for (SocketProxyServer server : proxyServers) {
            server.stop();
        }
        proxyServers.clear();
        for (DatagramForwardingProxyServer server : datagramServers) {
            server.stop();
        }
        datagramServers.clear();
    }

    @Override
    public void bind(int port) {
    }

    @Override
    public int getPort() {
        return -1;
    }

    @Override
    public boolean isBound() {
        return true;
    }

    @Override
    public void setSupportsTransparent(boolean supportsTransparent) {
    }

    @Override
    public void setThrottling(TunnelThrottle svr, ThrottlingConfiguration2 data) {
        // Non-null throttling data configures each socket server with it and marks it active; null
        // only marks each one inactive.
        if (data != null) {
            for (SocketProxyServer server : proxyServers) {
                ProxyManager.configureThrottling(svr, server, data);
                server.setActive(true);
            }
        } else {
            for (SocketProxyServer server : proxyServers) {
                server.setActive(false);
            }
        }
    }

    @Override
    public void setExternalProxy(ExternalProxyConfiguration externalProxy) {
        for (SocketProxyServer server : proxyServers) {
            ProxyManager.configureExternalProxy(server, externalProxy);
        }
    }

    @Override
    public void setProxySSL(boolean enabled) {
        for (SocketProxyServer server : proxyServers) {
            // Servers that are not SslInterceptor instances are skipped here and in the other
            // type-checked setters.
            if (server instanceof SslInterceptor) {
                ((SslInterceptor) server).setProxySSL(enabled);
            }
        }
    }

    @Override
    public void setSupportsH2(boolean supportsH2) {
        for (SocketProxyServer server : proxyServers) {
            server.setSupportsH2(supportsH2);
        }
    }

    @Override
    public void useSSLLocations(Collection<? extends LocationMatch> include, Collection<? extends LocationMatch> exclude) {
        // Include and exclude rules are passed only to SSL-intercepting servers.
        for (SocketProxyServer server : proxyServers) {
            if (server instanceof SslInterceptor) {
                ((SslInterceptor) server).setHostRules(include, exclude);
            }
        }
    }

    @Override
    public void setDNSResolver(HostResolver config) {
        for (SocketProxyServer server : proxyServers) {
            server.setResolver(config);
        }
    }

    @Override
    public void interruptLocations(Collection<? extends LocationMatch> locations) {
        // Only SSL-intercepting servers close connections by location; other socket servers and
        // all datagram servers are left as they are.
        for (SocketProxyServer server : proxyServers) {
            if (server instanceof SslInterceptor) {
                ((SslInterceptor) server).closeMatchingConnections(locations);
            }
        }
    }
}
