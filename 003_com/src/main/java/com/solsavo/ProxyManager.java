/*
 * Owns the local proxy servers and keeps them in step with the configuration. start builds an
 * intercepting HTTP server and a SOCKS server, wraps each in a ProxyServerAdapter, registers them
 * through addProxy, which copies the current external proxy, throttle, SSL, HTTP/2 and DNS
 * settings into them, and then binds their ports. Listeners registered in the constructor and in
 * start react to configuration edits, and the public refresh and apply methods push changed
 * settings to every registered server. The class also acts as the AddressFilter for both servers,
 * admitting loopback and listed ranges and optionally asking about unknown hosts. start must run
 * before the port getters, accepts and applyProxyConfiguration, since it creates the adapters and
 * the range list.
 */
package com.solsavo;

import com.solsavo.config.Configuration;
import com.solsavo.config.DNSConfiguration;
import com.solsavo.config.ExternalDNSResolverConfiguration;
import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.config.ThrottlingConfiguration2;
import com.solsavo.lib.IPRange;
import com.solsavo.model.Session2;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.dns.AddressResolver;
import com.xk72.dns.ExternalAddressResolver;
import com.xk72.proxy.AddressFilter;
import com.xk72.proxy.ConnectionRegistry;
import com.xk72.proxy.ProxyContext;
import com.xk72.proxy.ProxyEventListener;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.SortedListenerList;
import com.xk72.proxy.scope.ScopeMatcher;
import com.xk72.proxy.scope.ScopeSettings;
import com.xk72.proxy.socks.server.SOCKSProxyServer;
import com.xk72.proxy.ssl.intercept.SslInterceptor;
import com.xk72.throttle.ThrottleSettings;
import com.xk72.throttle.TunnelThrottle;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ProxyManager implements AddressFilter {

    private final CharlesContext context;

    /**
     * Set by start and cleared by stop; reported by isRunning.
     */
    private boolean running;

    /**
     * Whether the shared throttle is active on the servers; changed only through setThrottling, so
     * each change fires an event.
     */
    private boolean throttling;

    Session2 recordingSession;

    final ProxyModelAdapter managerListener = new ProxyModelAdapter(this);

    /**
     * Copy-on-write, so stop and the refresh loops iterate a snapshot while addProxy or
     * removeProxy change the list.
     */
    private final List<ProxyServer> proxies = new CopyOnWriteArrayList<>();

    private boolean askOnUnknownAddress;

    private List<IPRange> allowedRanges;

    /**
     * Addresses already prompted about, guarded by its own monitor; nothing here removes entries,
     * so each address is asked about at most once per instance.
     */
    private final Set<InetAddress> promptedAddresses = new HashSet<>();

    private final SortedListenerList listeners = new SortedListenerList();

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * One throttle shared by every server, reporting its changes through changeSupport.
     */
    private final TunnelThrottle throttle = new TunnelThrottle(changeSupport);

    private AddressResolver dnsResolver;

    /**
     * Both adapters are created in start and are null before it.
     */
    private ProxyServerAdapter httpProxy;

    private ProxyServerAdapter socksProxy;

    public ProxyManager(CharlesContext charlesContext) {
        context = charlesContext;

        // The recording listener is added before any server exists, so each server later receives
        // a list that already holds it.
        listeners.addListener(new RecordingProxyListener(this));

        Configuration config = context.getConfiguration();

        AddressResolver resolver = createDnsResolver();
        // The IPv6 preference is taken from the DNS configuration once here; refreshDnsSettings
        // reapplies it later.
        resolver.setPreferIpv6(config.getDnsConfiguration().getPreferIPv6addresses());
        dnsResolver = resolver;

        config.addPropertyChangeListener("proxyConfiguration", new ThrottlingChangeListener(this));
        config.addPropertyChangeListener("throttlingConfiguration", new ProxyReloadListener(this));
        config.addPropertyChangeListener("accessControlConfiguration", new ProxyRefreshListener(this));
        config.addPropertyChangeListener("externalProxyConfiguration", new RefreshOnChangeListener(this));
    }

    public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public final synchronized void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(name, listener);
    }

    /**
     * Applies the current settings so a proxy added at any time matches those already registered;
     * while throttling is off the shared throttle is passed with null settings.
     */
    public final synchronized void addProxy(ProxyServer proxy) {
        proxies.add(proxy);

        proxy.setExternalProxy(context.getConfiguration().getExternalProxyConfiguration());

        // Throttle
        if (throttling) {
            proxy.setThrottling(throttle, context.getConfiguration().getThrottlingConfiguration());
        } else {
            proxy.setThrottling(throttle, null);
        }

        ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();
        proxy.setProxySSL(proxyConfig.isDecryptSSL());
        proxy.useSSLLocations(proxyConfig.getSslLocations().getLocationPatterns(), proxyConfig.getSslExcludeLocations().getLocationPatterns());
        proxy.setSupportsH2(proxyConfig.isSupportsH2());
        proxy.setDNSResolver(dnsResolver);
    }

    public final synchronized void removeProxy(ProxyServer proxy) {
        proxies.remove(proxy);
    }

    public final void start() {
        // The range list is built before any server is bound, so accepts has a list by the time
        // connections can arrive.
        running = true;

        context.status("Configuring Access Control List");
        updateAccessControlList();

        context.status("Starting Proxy Server");

        SslInterceptor httpServer = new SslInterceptor();
        ProxyConfiguration httpConfig = context.getConfiguration().getProxyConfiguration();
        httpServer.setProxySSL(httpConfig.isDecryptSSL());
        httpServer.setHostRules(httpConfig.getSslLocations().getLocationPatterns(), httpConfig.getSslExcludeLocations().getLocationPatterns());
        httpServer.setTransparentOnly(false);
        httpServer.setSupportsTransparent(httpConfig.isTransparentProxy());
        httpServer.setSupportsH2(httpConfig.isSupportsH2());
        httpServer.setAddressFilter(this);
        httpServer.setProxyListeners(listeners);
        httpProxy = new ProxyServerAdapter(httpServer);
        addProxy(httpProxy);

        SOCKSProxyServer socksServer = new SOCKSProxyServer();
        ProxyConfiguration socksConfig = context.getConfiguration().getProxyConfiguration();
        socksServer.setProxySSL(socksConfig.isDecryptSSL());
        socksServer.setHostRules(socksConfig.getSslLocations().getLocationPatterns(), socksConfig.getSslExcludeLocations().getLocationPatterns());
        socksServer.setSupportsH2(socksConfig.isSupportsH2());
        socksServer.setAddressFilter(this);
        socksServer.setProxyListeners(listeners);
        socksServer.setInterceptEnabled(socksConfig.isEnableSOCKSTransparentHTTPProxying());
        socksServer.setInterceptDefaultPorts(socksConfig.getDefaultSOCKSTransparentHTTPProxyPorts());
        socksServer.setInterceptPorts(socksConfig.getSocksTransparentHTTPProxyPorts());
        socksServer.setInterceptPortRanges(socksConfig.getSocksTransparentHTTPProxyPortRanges());
        // Each listener receives this socksServer instance so later edits to the SOCKS
        // interception settings can be applied to it.
        socksConfig.addPropertyChangeListener("enableSOCKSTransparentHTTPProxying", new SocksEnabledListener(this, socksServer));
        socksConfig.addPropertyChangeListener("defaultSOCKSTransparentHTTPProxyPorts", new SocksServerToggleListener(this, socksServer));
        socksConfig.addPropertyChangeListener("socksTransparentHTTPProxyPorts", new PortChangeListener(this, socksServer));
        socksConfig.addPropertyChangeListener("socksTransparentHTTPProxyPortRanges", new SocksSettingsListener(this, socksServer));
        socksProxy = new ProxyServerAdapter(socksServer);
        addProxy(socksProxy);

        // Ports are bound only after both adapters are registered; bind failures are reported
        // through the context and do not stop start.
        bindHttpPort();
        bindSocksPort();
    }

    public final void stop() {
        // Every server is unbound; a failure is logged and the remaining servers are still
        // unbound.
        for (ProxyServer server : proxies) {
            try {
                server.unbind();
            } catch (IOException e) {
                log.warn(e.toString(), e);
            }
        }
        throttle.reset();
        running = false;

        // Clears the JVM proxy properties that bindHttpPort sets.
        System.clearProperty("proxyHost");
        System.clearProperty("proxySet");
        System.clearProperty("proxyPort");
    }

    //
    // Address Filter
    //

    @Override
    public final boolean accepts(InetAddress addr) {
        // Checks run in order: loopback, then configured ranges, then the optional prompt;
        // anything left is logged and denied.
        if (addr.isLoopbackAddress()) {
            return true;
        }

        for (IPRange ipRange : allowedRanges) {
            // Null entries in the range list are skipped.
            if (ipRange != null && ipRange.matches(addr)) {
                return true;
            }
        }

        if (askOnUnknownAddress) {
            // We already asked the user about this request in this session, don't ask Again
            boolean found;
            // Lookup and insert happen under one lock, so when two connections from a new address
            // arrive together only one prompts and the other is denied.
            synchronized (promptedAddresses) {
                found = promptedAddresses.contains(addr);
                if (!found) {
                    promptedAddresses.add(addr);
                }
            }
            if (!found) {
                String msg = "Connection from " + addr.getHostAddress();
                String[] options = {"Deny", "Allow"};
                int i = context.options(msg,
                    "A connection attempt to Charles has been made from the host " + addr.getHostAddress() + "." +
                        " You should only allow access to Charles to trusted users." +
                        " If you deny this attempt you will not be asked again for" +
                        " this host address until you restart Charles." +
                        " Access controls are maintained in the Access Control Settings in the Proxy menu.",
                    "Connection from untrusted address " + addr.getHostAddress(), 0, options, options[0]);
                // Index 1 is "Allow"; any other result, including the default option 0, denies.
                // Allowing adds a single-address range to the saved configuration and rebuilds the
                // list, and the connection is accepted even if that range cannot be parsed.
                if (i == 1) {
                    try {
                        IPRange ipRange = new IPRange(addr.getHostAddress());
                        context.getConfiguration().getAccessControlConfiguration().getIpRanges().add(ipRange);
                        context.saveConfig();
                        updateAccessControlList();
                    } catch (IPRange.IPRangeFormatException e) {
                        log.warn(e.toString(), e);
                    }
                    return true;
                }
            }
        }
        if (log.isWarnEnabled()) {
            log.warn("Denying access to Charles from " + addr);
        }
        context.status("Denying access from address not on ACL: " + addr);
        return false;
    }

    private void updateAccessControlList() {
        askOnUnknownAddress = context.getConfiguration().getAccessControlConfiguration().isWarn();
        allowedRanges = new ArrayList<>(context.getConfiguration().getAccessControlConfiguration().getIpRanges());
        try {
            allowedRanges.add(IPRange.parse("127.0.0.1"));
        } catch (IPRange.IPRangeFormatException ignored) {//ignored
        }
    }

    public final void reloadAccessControlList() {
        updateAccessControlList();
    }

    public final int getHttpPort() {
        // -1 means the HTTP server is not bound.
        return httpProxy.isBound() ? httpProxy.getPort() : -1;
    }

    public final int getSocksPort() {
        return socksProxy.isBound() ? socksProxy.getPort() : -1;
    }

    private boolean bindHttpPort() {
        ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();
        // With a dynamic port, 0 lets the system choose; getPort after bind reports the port
        // actually used, which is what the proxyPort property receives.
        int port = proxyConfig.getDynamicHTTPPort() ? 0 : proxyConfig.getPort();
        try {
            httpProxy.bind(port);
            System.setProperty("proxyHost", "127.0.0.1");
            System.setProperty("proxySet", "true");
            System.setProperty("proxyPort", String.valueOf(httpProxy.getPort()));
            return true;
        } catch (IOException e) {
            // The message shows the requested port, so it reads 0 when the port is dynamic.
            context.error("Failed to bind proxy port " + port + ": " + e.getMessage() + ".\nPlease check if Charles is already running or if another application is using the port. Alternatively you can change the port that Charles uses in the Proxy Settings.");
        }
        return false;
    }

    private boolean bindSocksPort() {
        ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();

        // Three cases: enabled binds the configured or dynamic port, disabled and bound unbinds,
        // and disabled and unbound has nothing to do and succeeds.
        if (proxyConfig.isEnableSOCKSProxy()) {
            int port = proxyConfig.getDynamicSOCKSPort() ? 0 : proxyConfig.getSOCKSPort();
            try {
                socksProxy.bind(port);
                return true;
            } catch (IOException e) {
                context.error("Failed to bind SOCKS proxy port " + port + ": " + e.getMessage() + "\n" +
                    "\n" +
                    "Please check if Charles is already running or if another application is using the port.\n" +
                    "Alternatively you can change the port in the Proxy Settings.");
            }
            return false;
        }

        if (socksProxy.isBound()) {
            try {
                socksProxy.unbind();
                return true;
            } catch (IOException e) {
                log.warn(e.toString(), e);
            }
            return false;
        }

        return true;
    }

    //
    // Configuration
    //

    public final void setThrottling(boolean enabled) {
        // No-op when the state is unchanged, so no duplicate event fires. Enabling configures the
        // throttle before handing it to the servers; disabling detaches it from every server
        // before resetting it.
        if (throttling != enabled) {
            throttling = enabled;

            if (enabled) {
                ThrottlingConfiguration2 config = context.getConfiguration().getThrottlingConfiguration();
                throttle.configure(config.getLowQuality(), config.getHighQuality(), config.getStability());
                for (ProxyServer server : proxies) {
                    server.setThrottling(throttle, config);
                }
            } else {
                for (ProxyServer server : proxies) {
                    server.setThrottling(throttle, null);
                }
                throttle.reset();
            }

            // The old value is !enabled because this branch runs only when the state flipped.
            changeSupport.firePropertyChange("throttling", !enabled, enabled);
        }
    }

    public final void refreshThrottling() {
        // Does nothing while throttling is off; setThrottling(true) reads the current settings
        // when it enables it.
        if (throttling) {
            ThrottlingConfiguration2 config = context.getConfiguration().getThrottlingConfiguration();
            throttle.configure(config.getLowQuality(), config.getHighQuality(), config.getStability());
            for (ProxyServer server : proxies) {
                server.setThrottling(throttle, config);
            }
        }
    }

    public final void refreshExternalProxy() {
        ExternalProxyConfiguration config = context.getConfiguration().getExternalProxyConfiguration();
        for (ProxyServer server : proxies) {
            server.setExternalProxy(config);
        }
    }

    public final boolean applyProxyConfiguration() {
        ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();

        boolean error = false;
        // Both binds are attempted even if the HTTP bind fails, and the result is false if either
        // failed. SSL and HTTP/2 settings go to every server, transparent mode only to the HTTP
        // server.
        if (!bindHttpPort()) {
            error = true;
        }
        if (!bindSocksPort()) {
            error = true;
        }

        final boolean sslEnabled = proxyConfig.isDecryptSSL();
        final List include = proxyConfig.getSslLocations().getLocationPatterns();
        final List exclude = proxyConfig.getSslExcludeLocations().getLocationPatterns();
        final boolean supportsH2 = proxyConfig.isSupportsH2();

        for (ProxyServer proxy : proxies) {
            proxy.setProxySSL(sslEnabled);
            proxy.useSSLLocations(include, exclude);
            proxy.setSupportsH2(supportsH2);
        }

        httpProxy.setSupportsTransparent(proxyConfig.isTransparentProxy());

        return !error;
    }

    public final void refreshDnsSettings() {
        DNSConfiguration dnsConfig = context.getConfiguration().getDnsConfiguration();
        dnsResolver.setPreferIpv6(dnsConfig.getPreferIPv6addresses());
    }

    public final void recreateDnsResolver() {
        // Servers added later receive the new resolver through addProxy, which reads this field.
        dnsResolver = createDnsResolver();
        refreshDnsSettings();
        for (ProxyServer proxy : proxies) {
            proxy.setDNSResolver(dnsResolver);
        }
    }

    private AddressResolver createDnsResolver() {
        ExternalDNSResolverConfiguration config = context.getConfiguration().getExternalDnsResolverConfiguration();
        if (!config.isEnabled()) {
            return new AddressResolver();
        }

        log.info("Creating External DNS Resolver for " + config.getExternalResolverAddress());
        String url = "dns://" + config.getExternalResolverAddress();
        List includedDomains = config.isSelectedLocations() ? config.getLocations().getLocationPatterns() : null;
        ExternalAddressResolver externalResolver = new ExternalAddressResolver(url, includedDomains);
        if (config.getTtl() != null) {
            externalResolver.setTtl(config.getTtl().longValue());
        }
        if (config.getNegativeTtl() != null) {
            externalResolver.setNegativeTtl(config.getNegativeTtl().longValue());
        }

        return externalResolver;
    }

    public final void interruptLocations(Collection<? extends LocationMatch> hostPatterns) {
        for (ProxyServer server : proxies) {
            server.interruptLocations(hostPatterns);
        }
    }

    public static void configureThrottling(TunnelThrottle throttle, ScopeSettings target, ThrottlingConfiguration2 config) {
        // The rate is bandwidth times utilisation percent. Example: bandwidthDown 1000 at
        // utilisationDown 50 gives 500, and 500 × 1000 / 8 = 62500 for bytesDown. The down figures
        // go through the local named upload into bytesDown, and the up figures go through download
        // into bytesUp.
        double upload = config.getBandwidthDown() * (config.getUtilisationDown() / 100.0);
        double download = config.getBandwidthUp() * (config.getUtilisationUp() / 100.0);

        int bytesDown = (int) Math.round((upload * 1000) / 8);
        int bytesUp = (int) Math.round((download * 1000) / 8);
        int latency = config.getLatency();
        int reliability = config.getReliability();
        int blocksize = config.getReliabilityBlocksize();
        int mtu = config.getMtu();

        target.setThrottle(new ThrottleSettings(throttle, bytesDown, bytesUp, latency, reliability, blocksize, mtu));

        // Host scopes apply only to a ScopeMatcher target; a null or false selectedHosts clears
        // them with null, otherwise the configured host items are copied into a new list.
        if (target instanceof ScopeMatcher scopeMatcher) {
            if (Boolean.TRUE.equals(config.getSelectedHosts())) {
                scopeMatcher.setScopes(new ArrayList(config.getHosts().getItems()));
            } else {
                scopeMatcher.setScopes((List) null);
            }
        }
    }

    /**
     * Listeners that are not a ConnectionRegistry are ignored. A disabled configuration sets the
     * state to null.
     */
    public static void configureExternalProxy(ProxyEventListener listener, ExternalProxyConfiguration config) {
        if (listener instanceof ConnectionRegistry connectionManager) {
            // Stays null when the configuration is disabled, so setState then receives null.
            ProxyContext proxyContext = null;

            if (config.isEnabled()) {
                proxyContext = new ProxyContext();

                List bypassDomains;
                // Each bypass domain becomes a location match built from a Location with a null
                // first argument; a null domain list sets null connections.
                if ((bypassDomains = config.getBypassDomains()) != null) {
                    List list = new ArrayList<>(bypassDomains.size());
                    for (String bypassDomain : (List<String>) bypassDomains) {
                        list.add(new DefaultLocationMatch(new Location(null, bypassDomain)));
                    }
                    proxyContext.setConnections(list);
                } else {
                    proxyContext.setConnections((List) null);
                }

                // setActive receives the always-bypass-localhost flag.
                proxyContext.setActive(config.isAlwaysBypassLocalhost());

                proxyContext.setRoutes(config.getConfigurations());
            }

            connectionManager.setState(proxyContext);
        }
    }

    //
    // Listeners
    //

    public final void addProxyListener(ProxyListener l) {
        listeners.addListener(l);
    }

    public final void removeProxyListener(ProxyListener proxyListener) {
        listeners.removeListener(proxyListener);
    }

    public final void setRecordingSession(Session2 session) {
        // The event and stopRecording run only when the reference changes; the old session is
        // stopped after the new one is stored, and setting the same session again does nothing.
        Session2 old = this.recordingSession;
        this.recordingSession = session;
        if (recordingSession != old) {
            if (old != null) {
                old.stopRecording();
            }
            changeSupport.firePropertyChange("recordingSession", old, recordingSession);
        }
    }

    public final AddressResolver getDnsResolver() {
        return dnsResolver;
    }

    public final boolean isRunning() {
        return running;
    }

    public final boolean isThrottling() {
        return throttling;
    }

    public final Session2 getRecordingSession() {
        return recordingSession;
    }

    public final SortedListenerList getListeners() {
        return listeners;
    }
}
