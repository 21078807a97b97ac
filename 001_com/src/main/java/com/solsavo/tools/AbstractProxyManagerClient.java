package com.solsavo.tools;

import com.solsavo.ProxyControl;
import com.solsavo.ProxyManager;
import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.config.ThrottlingConfiguration2;
import com.xk72.common.net.LocationMatch;
import com.xk72.dns.ProxyConfiguration;
import com.xk72.proxy.http.HttpProxyServer;
import com.xk72.proxy.hostrule.ProxyConfig;
import com.xk72.proxy.ssl.interception.SSLInterceptionManager;
import com.xk72.throttle.ThrottleSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A {@link ProxyControl} implementation that delegates to one or more {@link ProxyConfig}s. */
public abstract class AbstractProxyManagerClient implements ProxyControl  {
    /**
     * Add servers only through addServer; every setter below fans out over this list.
     */
    private final ProxyManager proxyManager;
    private final List<ProxyConfig> proxyServers = new ArrayList<>();

    public AbstractProxyManagerClient(ProxyManager proxyManager) {
        this.proxyManager = proxyManager;
    }

    public void start() {
        // The servers are in place before this endpoint is registered with the proxy manager.
        initialiseProxyServers();
        proxyManager.addEndpoint(this);
    }

    public abstract void initialiseProxyServers();

    protected final void addServer(ProxyConfig server) {
        proxyServers.add(server);
    }

    public boolean isActive() {
        // True once at least one server has been added; unbind() makes it false again.
        return !proxyServers.isEmpty();
    }

    @Override
    public void unbind() throws IOException {
        // The endpoint is removed from the manager before its servers stop, then the list is
        // emptied.
        proxyManager.removeEndpoint(this);
        for (ProxyConfig server : proxyServers) {
            server.stop();
        }
        proxyServers.clear();
    }

    /**
     * There is no listening port of its own: bind is a no-op, the port is -1 and it always reports
     * bound.
     */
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
    public void setThrottling(ThrottleSettings svr, ThrottlingConfiguration2 data) {
        // Null data disables every server. Otherwise each server gets the throttle settings and is
        // enabled.
        if (data != null) {
            for (ProxyConfig server : proxyServers) {
                ProxyManager.configureThrottling(svr, server, data);
                server.setEnabled(true);
            }
        } else {
            for (ProxyConfig server : proxyServers) {
                server.setEnabled(false);
            }
        }
    }

    @Override
    public void setExternalProxy(ExternalProxyConfiguration externalProxy) {
        for (ProxyConfig server : proxyServers) {
            ProxyManager.configureExternalProxy(server, externalProxy);
        }
    }

    @Override
    public void setProxySSL(boolean enabled) {
        for (ProxyConfig server : proxyServers) {
            // Servers that are not SSLInterceptionManager instances are skipped here and in the
            // other type-checked setters.
            if (server instanceof SSLInterceptionManager) {
                ((SSLInterceptionManager) server).setSslProxyingEnabled(enabled);
            }
        }
    }

    @Override
    public void setSupportsH2(boolean supportsH2) {
        for (ProxyConfig server : proxyServers) {
            // The H2 flag is passed to setInterceptTraffic, and only on HttpProxyServer servers.
            if (server instanceof HttpProxyServer) {
                ((HttpProxyServer) server).setInterceptTraffic(supportsH2);
            }
        }
    }

    @Override
    public void useSSLLocations(Collection<? extends LocationMatch> include, Collection<? extends LocationMatch> exclude) {
        for (ProxyConfig server : proxyServers) {
            if (server instanceof SSLInterceptionManager) {
                ((SSLInterceptionManager) server).setHostFilters(include, exclude);
            }
        }
    }

    @Override
    public void setDNSResolver(ProxyConfiguration config) {
        for (ProxyConfig server : proxyServers) {
            server.setProxyConfiguration(config);
        }
    }

    @Override
    public void interruptLocations(Collection<? extends LocationMatch> locations) {
        for (ProxyConfig server : proxyServers) {
            if (server instanceof SSLInterceptionManager) {
                ((SSLInterceptionManager) server).refreshMatchingConnections(locations);
            }
        }
    }
}
