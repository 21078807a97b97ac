/*
 * Runs the local HTTP and SOCKS proxy servers, keeps their shared settings in step with the
 * configuration, and decides which client addresses may connect. start loads the access list,
 * builds both servers and registers each as an endpoint, then binds their ports. After that, the
 * refresh and apply methods re-read the configuration and push throttling, external-proxy, SSL,
 * HTTP/2 and DNS settings to every registered endpoint. Both servers call back into allowsAddress
 * for each client. State changes are announced as property change events for throttling and the
 * recording session.
 */
package com.solsavo;

import com.solsavo.config.Configuration;
import com.solsavo.config.ExternalDNSResolverConfiguration;
import com.solsavo.config.ExternalProxyConfiguration2;
import com.solsavo.config.IPv6Settings;
import com.solsavo.config.ProxySettings;
import com.solsavo.config.ThrottleConfiguration;
import com.solsavo.lib.IPRange;
import com.solsavo.lib.IPRange.IPRangeFormatException;
import com.solsavo.model.Session2;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.dns.DnsResolver;
import com.xk72.dns.ExternalDnsResolver;
import com.xk72.proxy.AddressFilter;
import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ConnectionResolver;
import com.xk72.proxy.ProxyConfig;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.ProxyListenerRegistry;
import com.xk72.proxy.hostrule.HostLocationRule;
import com.xk72.proxy.hostrule.ThrottleRule;
import com.xk72.proxy.socks.server.SOCKSProxyServer;
import com.xk72.proxy.ssl.interception.SSLInterceptionManager;
import com.xk72.throttle.ThrottleManager;
import com.xk72.throttle.ThrottleProfile;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the address filter for both servers it creates. Endpoints added through addEndpoint
 * receive the current settings at once, and the refresh methods later update every endpoint in the
 * list.
 */
public class ProxyManager implements AddressFilter {

  private static final Logger logger = LoggerFactory.getLogger("com.solsavo.ProxyManager");

  private final CharlesContext context;

  @Getter
  private boolean running;
  @Getter
  private boolean throttlingEnabled;
  @Getter
  Session2 recordingSession;

  /**
   * Built with a reference to this manager before the constructor body runs, so it must not rely
   * on the constructor having finished.
   */
  final ProxyManagerModel connectionListener = new ProxyManagerModel(this);

  /**
   * Every server endpoint that the refresh, apply and interrupt methods push settings to.
   * addEndpoint and removeEndpoint change it under this object's lock.
   */
  private final List<ProxyControl> endpoints = new ArrayList<>();

  private boolean accessControlEnabled;
  private List<IPRange> allowedRanges;
  /**
   * Holds every non-loopback, unlisted host the user has already been asked about, whether the
   * answer was allow or deny. allowsAddress synchronizes on it.
   */
  private final Set<InetAddress> approvedAddresses = new HashSet<>();

  @Getter private final ProxyListenerRegistry listenerRegistry = new ProxyListenerRegistry();
  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
  /**
   * Shares this class's change support, so throttle events reach the same listeners registered
   * through addPropertyChangeListener.
   */
  private final ThrottleManager throttler = new ThrottleManager(propertyChangeSupport);
  private DnsResolver dnsResolver;

  /**
   * Both server endpoints are created and assigned only in start.
   */
  private ProxyServerEndpoint httpProxy;
  private ProxyServerEndpoint socksProxy;

  /**
   * Creates the DNS resolver from the configuration's current state. It then subscribes to four
   * configuration properties so later changes can reach the running servers.
   */
  public ProxyManager(final CharlesContext context) {
    this.context = context;
    listenerRegistry.addListener(new RecordingProxyListener(this));

    Configuration configuration = this.context.getConfiguration();

    DnsResolver resolver = createResolver();
    resolver.setServers(configuration.getIPv6Settings().getDnsServers());
    this.dnsResolver = resolver;

    configuration.addPropertyChangeListener("proxyConfiguration", new SelectionChangeListener(this));
    configuration.addPropertyChangeListener("throttlingConfiguration", new ProxyRefreshListener(this));
    configuration.addPropertyChangeListener("accessControlConfiguration", new ProxyReloadListener(this));
    configuration.addPropertyChangeListener("externalProxyConfiguration", new ProxySslToggleListener(this));
  }

  public final synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  public final synchronized void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Adds the endpoint and brings it level with the current configuration: external proxy,
   * throttling, SSL locations, HTTP/2 and the shared resolver. Throttling gets a null
   * configuration while it is disabled, so an endpoint added while throttling is off starts
   * unthrottled.
   */
  public final synchronized void addEndpoint(final ProxyControl oj) {
    endpoints.add(oj);

    oj.setExternalProxy(context.getConfiguration().getExternalProxy());
    if (throttlingEnabled) {
      oj.setThrottling(throttler, context.getConfiguration().getThrottleConfiguration());
    } else {
      oj.setThrottling(throttler, null);
    }

    final ProxySettings proxySettings = context.getConfiguration().getProxySettings();
    oj.setProxySSL(proxySettings.isSslEnabled());
    oj.useSSLLocations(proxySettings.getSslLocations().getLocations(),
            proxySettings.getSslExcludedLocations().getLocations());
    oj.setSupportsH2(proxySettings.isSupportsH2());
    oj.setDNSResolver(dnsResolver);
  }

  public final synchronized void removeEndpoint(final ProxyControl oj) {
    endpoints.remove(oj);
  }

  /**
   * Loads the access list first, because allowsAddress reads allowedRanges and both servers use
   * this object as their address filter. Each server is registered before binding, so it already
   * holds its settings when the first client arrives. A bind failure is reported through
   * context.error and does not stop start.
   */
  public final void start() {
    running = true;

    context.status("Configuring Access Control List");
    loadAccessControlList();

    context.status("Starting Proxy Server");

    SSLInterceptionManager sslManager = configuredSSLManager();
    httpProxy = new ProxyServerEndpoint(sslManager);
    addEndpoint(httpProxy);

    SOCKSProxyServer socksServer = new SOCKSProxyServer();
    final ProxySettings proxysettings = context.getConfiguration().getProxySettings();

    socksServer.setSslEnabled(proxysettings.isSslEnabled());
    socksServer.setHostFilters(proxysettings.getSslLocations().getLocations(),
            proxysettings.getSslExcludedLocations().getLocations());
    socksServer.setSupportsH2(proxysettings.isSupportsH2());
    socksServer.setAddressFilter(this);
    socksServer.setListenerRegistry(listenerRegistry);
    socksServer.setUseHttpTunnel(proxysettings.isHttpTunnelEnabled());

    socksServer.setAllowWebPorts(proxysettings.isAllowWebPorts());
    socksServer.setTunnelPorts(proxysettings.getTunnelPorts());
    socksServer.setTunnelPortRanges(proxysettings.getTunnelPortRanges());

    // These listeners hold the SOCKS server itself, so later changes to the transparent HTTP
    // proxying settings reach it without a full restart.
    proxysettings.addPropertyChangeListener("enableSOCKSTransparentHTTPProxying", new ProxyEnabledListener(this, socksServer));
    proxysettings.addPropertyChangeListener("defaultSOCKSTransparentHTTPProxyPorts", new SocksDefaultPortsListener(this, socksServer));
    proxysettings.addPropertyChangeListener("socksTransparentHTTPProxyPorts", new SocksAllowedPortsListener(this, socksServer));
    proxysettings.addPropertyChangeListener("socksTransparentHTTPProxyPortRanges", new SocksBlockedPortsListener(this, socksServer));

    socksProxy = new ProxyServerEndpoint(socksServer);
    addEndpoint(socksProxy);

    bindHttpProxy();
    bindSocksProxy();
  }

  /**
   * Weak SSL ciphers are always turned off here. The other flags, including transparent mode, come
   * from the proxy settings at the time start runs.
   */
  private SSLInterceptionManager configuredSSLManager() {
    SSLInterceptionManager sslManager = new SSLInterceptionManager();

    final ProxySettings proxySettings = context.getConfiguration().getProxySettings();

    sslManager.setSslEnabled(proxySettings.isSslEnabled());
    sslManager.setHostFilters(proxySettings.getSslLocations().getLocations(),
            proxySettings.getSslExcludedLocations().getLocations());
    sslManager.setSupportWeakSSLCiphers(false);
    sslManager.setTransparentMode(proxySettings.isSupportsTransparent());
    sslManager.setSupportsH2(proxySettings.isSupportsH2());
    sslManager.setAddressFilter(this);
    sslManager.setListenerRegistry(listenerRegistry);
    return sslManager;
  }

  /**
   * Loops over a copy so that changes to endpoints during unbinding cannot disturb the loop. A
   * failed unbind is logged and the remaining endpoints are still unbound. Afterwards it resets
   * the throttler and clears the proxy system properties that bindHttpProxy set.
   */
  public final void stop() {
    for (ProxyControl oj : new ArrayList<>(endpoints)) {
      try {
        oj.unbind();
      } catch (IOException e) {
        logger.warn(e.toString(), e);
      }
    }
    throttler.reset();
    running = false;
    System.clearProperty("proxyHost");
    System.clearProperty("proxySet");
    System.clearProperty("proxyPort");
  }

  /**
   * Loopback hosts are always admitted, then any host matching an allowed range. With access
   * control on, an unlisted host prompts the user only on its first attempt. Choosing Allow saves
   * the address as a range and reloads the list, so later attempts match a range. Choosing Deny,
   * or any later attempt by the same host, falls through to the denial.
   */
  @Override public final boolean allowsAddress(final InetAddress host) {
    if (host.isLoopbackAddress()) {
      return true;
    }
    for (IPRange range : allowedRanges) {
      IPRange candidate;
      if ((candidate = range) != null && candidate.matches(host)) {
        return true;
      }
    }
    if (accessControlEnabled) {
      // Each unknown address is only asked about once until restart
      boolean alreadyAsked = true;
      synchronized (approvedAddresses) {
        if (!approvedAddresses.contains(host)) {
          alreadyAsked = false;
          approvedAddresses.add(host);
        }
      }
      if (!alreadyAsked) {
        String[] options = new String[]{"Deny", "Allow"};
        int i = this.context.options("Connection from " + host.getHostAddress(), "A connection attempt to Charles has been made from the host " + host.getHostAddress() + ". You should only allow access to Charles to trusted users. If you deny this attempt you will not be asked again for this host address until you restart Charles. Access controls are maintained in the Access Control Settings in the Proxy menu.", "Connection from untrusted address " + host.getHostAddress(), 0, options, options[0]);
        // Index 1 is "Allow" in the options array. Any other answer, including a closed dialog, is
        // treated as a denial.
        if (i == 1) {
          try {
            IPRange data = new IPRange(host.getHostAddress());
            this.context.getConfiguration().getAccessControl().getAllowedRanges().add(data);
            this.context.saveConfig();
            this.loadAccessControlList();
          } catch (IPRangeFormatException fe) {
            logger.warn(fe.toString(), fe);
          }
          // The connection is allowed even if the address could not be stored as a range.
          return true;
        }
      }
    }
    if (logger.isWarnEnabled()) {
      logger.warn("Denying access to Charles from " + host);
    }

    this.context.status("Denying access from address not on ACL: " + host);
    return false;
  }

  /**
   * Must run before allowsAddress is first called. refreshAccessControl and an approval in
   * allowsAddress call it again to replace the list.
   */
  private void loadAccessControlList() {
    this.accessControlEnabled = this.context.getConfiguration().getAccessControl().isEnabled();
    this.allowedRanges = new ArrayList(this.context.getConfiguration().getAccessControl().getAllowedRanges());

    try {
      this.allowedRanges.add(IPRange.parse("127.0.0.1"));
    } catch (IPRangeFormatException ignored) {
      // the loopback address always parses
    }
  }

  public final void refreshAccessControl() {
    this.loadAccessControlList();
  }

  /**
   * Returns -1 when the HTTP server is not bound, for example after a failed bind.
   */
  public final int getHttpPort() {
    return this.httpProxy.isBound() ? this.httpProxy.getPort() : -1;
  }

  public final int getSocksPort() {
    return this.socksProxy.isBound() ? this.socksProxy.getPort() : -1;
  }

  /**
   * When a random port is configured, 0 is passed to bind. The system property is therefore read
   * from getPort after binding, so it records the real port. Returns false and reports an error
   * when binding fails.
   */
  private boolean bindHttpProxy() {
    final ProxySettings proxySettings = context.getConfiguration().getProxySettings();

    int port = proxySettings.isRandomHttpPort() ? 0 : proxySettings.getHttpPort();
    try {
      httpProxy.bind(port);
      System.setProperty("proxyHost", "127.0.0.1");
      System.setProperty("proxySet", "true");
      System.setProperty("proxyPort", httpProxy.getPort() + "");
      return true;
    } catch (IOException e) {
      context.error("Failed to bind proxy port " + port + ": " + e.getMessage() + ".\nPlease check if Charles is already running or if another application is using the port. Alternatively you can change the port that Charles uses in the Proxy Settings.");
      return false;
    }
  }

  /**
   * Returns true when the server is bound, when SOCKS is disabled and the server was unbound or
   * was never bound. Returns false when binding fails or unbinding throws.
   */
  private boolean bindSocksProxy() {
    final ProxySettings proxySettings = context.getConfiguration().getProxySettings();

    if (proxySettings.isSocksEnabled()) {
      int port = proxySettings.isRandomSocksPort() ? 0 : proxySettings.getSocksPort();
      try {
        socksProxy.bind(port);
        return true;
      } catch (IOException e) {
        this.context.error("Failed to bind SOCKS proxy port " + port + ": " + e.getMessage() + "\n\nPlease check if Charles is already running or if another application is using the port.\nAlternatively you can change the port in the Proxy Settings.");
      }
    } else {
      if (socksProxy.isBound()) {
        try {
          socksProxy.unbind();
          return true;
        } catch (IOException e) {
          logger.warn(e.toString(), e);
        }
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * Does nothing unless the value changes. When enabling, the throttler is configured before
   * endpoints receive it. When disabling, endpoints are detached before the throttler is reset.
   * The "throttling" event carries the old and new values.
   */
  public final void setThrottlingEnabled(final boolean enabled) {
    if (throttlingEnabled != enabled) {
      throttlingEnabled = enabled;

      if (enabled) {
        ThrottleConfiguration lr = context.getConfiguration().getThrottleConfiguration();
        throttler.configure(lr.getSessionRules(), lr.getTransferRules(), lr.getLimitRules());
        for (ProxyControl oj : endpoints) {
          oj.setThrottling(throttler, lr);
        }
      } else {
        for (ProxyControl oj : endpoints) {
          oj.setThrottling(throttler, null);
        }
        throttler.reset();
      }

      propertyChangeSupport.firePropertyChange("throttling", !enabled, enabled);
    }
  }

  /**
   * Has no effect while throttling is disabled. The new rules are applied the next time it is
   * enabled.
   */
  public final void refreshThrottling() {
    if (throttlingEnabled) {
      ThrottleConfiguration lr = context.getConfiguration().getThrottleConfiguration();
      throttler.configure(lr.getSessionRules(), lr.getTransferRules(), lr.getLimitRules());
      for (ProxyControl oj : endpoints) {
        oj.setThrottling(throttler, lr);
      }
    }
  }

  public final void refreshExternalProxy() {
    ExternalProxyConfiguration2 extProxy = this.context.getConfiguration().getExternalProxy();

    for (ProxyControl oj : this.endpoints) {
      oj.setExternalProxy(extProxy);
    }
  }

  /**
   * Rebinds both servers, then pushes the SSL and HTTP/2 settings to every endpoint even if a bind
   * failed. The transparent flag goes only to the HTTP server. The result is false when either
   * bind fails.
   */
  public final boolean applyProxySettings() {
    boolean success = true;

    final ProxySettings proxySettings = this.context.getConfiguration().getProxySettings();
    if (!bindHttpProxy()) {
      success = false;
    }
    if (!bindSocksProxy()) {
      success = false;
    }
    boolean sslEnabled = proxySettings.isSslEnabled();
    List sslLocations = proxySettings.getSslLocations().getLocations();
    List disabledSslLocations = proxySettings.getSslExcludedLocations().getLocations();
    boolean h2 = proxySettings.isSupportsH2();
    for (ProxyControl oj : endpoints) {
      oj.setProxySSL(sslEnabled);
      oj.useSSLLocations(sslLocations, disabledSslLocations);
      oj.setSupportsH2(h2);
    }
    httpProxy.setSupportsTransparent(proxySettings.isSupportsTransparent());
    return success;
  }

  public final void applyDnsSettings() {
    final IPv6Settings dns = this.context.getConfiguration().getIPv6Settings();
    this.dnsResolver.setServers(dns.getDnsServers());
  }

  /**
   * Replaces the resolver and then reapplies the DNS server list, since createResolver does not
   * set servers. Endpoints added later pick up the new resolver in addEndpoint.
   */
  public final void recreateDnsResolver() {
    this.dnsResolver = createResolver();
    this.applyDnsSettings();

    for (ProxyControl oj : this.endpoints) {
      oj.setDNSResolver(this.dnsResolver);
    }
  }

  /**
   * Falls back to a plain resolver when the external resolver is off. Host rules stay null unless
   * selected locations are configured, and each TTL is set only when it is present.
   */
  private DnsResolver createResolver() {
    ExternalDNSResolverConfiguration edr = this.context.getConfiguration().getExternalDnsResolver();

    if (!edr.isEnabled()) {
      return new DnsResolver();
    }

    logger.info("Creating External DNS Resolver for " + edr.getExternalResolverAddress());
    String url = "dns://" + edr.getExternalResolverAddress();
    List hostRules = null;
    if (edr.isSelectedLocations()) {
      hostRules = edr.getLocations().getLocations();
    }

    ExternalDnsResolver resolver = new ExternalDnsResolver(url, hostRules);

    if (edr.getTtl() != null) {
      resolver.setTtl(edr.getTtl().longValue());
    }
    if (edr.getNegativeTtl() != null) {
      resolver.setNegativeTtl(edr.getNegativeTtl().longValue());
    }

    return resolver;
  }

  public final void interruptLocations(final Collection<? extends LocationMatch> locations) {
    for (ProxyControl oj : this.endpoints) {
      oj.interruptLocations(locations);
    }
  }

  /**
   * Scales each bandwidth by its percent, then converts kbit/s to bytes per second. Example: an
   * upload of 1024 at 50 percent becomes 512, and 512 × 1000 / 8 = 64000 bytes/s. A
   * HostLocationRule gets a copy of the location list only when locations are limited; otherwise
   * it gets null.
   */
  public static void configureThrottling(ThrottleManager throttleManager, ThrottleRule rule, ThrottleConfiguration config) {
    double up = config.getUploadBandwidth();
    double down = config.getDownloadBandwidth();
    int uploadPercent = config.getUploadPercent();
    int downloadPercent = config.getDownloadPercent();
    int latency = config.getLatency();
    int mtu = config.getPacketSize();
    int windowSize = config.getWindowSize();
    int maxPending = config.getMaxPending();
    up = up * ((double)uploadPercent / 100.0D);
    down = down * ((double)downloadPercent / 100.0D);
    // kbit/s to bytes per second
    int maxUpSize = (int)Math.round(up * 1000.0D / 8.0D);
    int maxDownSize = (int)Math.round(down * 1000.0D / 8.0D);
    rule.setThrottle(new ThrottleProfile(throttleManager, maxUpSize, maxDownSize, latency, mtu, windowSize, maxPending));
    if (rule instanceof HostLocationRule) {
      HostLocationRule locationRule = (HostLocationRule)rule;
      if (config.isLimitLocations()) {
        locationRule.setLocations(new ArrayList(config.getLocations().getLocationList()));
      } else {
        locationRule.setLocations((List)null);
      }
    }
  }

  /**
   * Acts only on handlers that are ConnectionResolver instances and leaves others unchanged. A
   * disabled external proxy passes null, and each bypass domain becomes a location match with no
   * other location fields set. An UnknownHostException is logged, not thrown.
   */
  public static void configureExternalProxy(ConnectionHandler connectionHandler, ExternalProxyConfiguration2 externalProxy) {
    if (connectionHandler instanceof ConnectionResolver) {
      try {
        ConnectionResolver resolver = (ConnectionResolver)connectionHandler;
        ExternalProxyConfiguration2 config = externalProxy;
        ProxyConfig proxyConfig;
        if (externalProxy.isEnabled()) {
          proxyConfig = new ProxyConfig();

          List bypassDomains;
          if ((bypassDomains = config.getBypassDomains()) != null) {
            List entries = new ArrayList(bypassDomains.size());
            for (String domain : (List<String>) bypassDomains) {
              entries.add(new DefaultLocationMatch(new Location(null, domain)));
            }

            proxyConfig.setEntries(entries);
          } else {
            proxyConfig.setEntries((List)null);
          }

          proxyConfig.setEnabled(config.isUseSameProxy());
          proxyConfig.setRoutes(config.getConfigurations());
        } else {
          proxyConfig = null;
        }

        resolver.handleTransaction(proxyConfig);
      } catch (UnknownHostException e) {
        logger.error("Failed to configure external proxy: " + e, e);
      }

    }
  }

  public final void addProxyListener(final ProxyListener proxyListener) {
    listenerRegistry.addListener(proxyListener);
  }

  public final void removeProxyListener(final ProxyListener proxyListener) {
    listenerRegistry.removeListener(proxyListener);
  }

  /**
   * Fires "recordingSession" only when the new session is a different object from the old one.
   */
  public final void setRecordingSession(final Session2 session) {
    Session2 old = recordingSession;
    recordingSession = session;

    if (recordingSession != old) {
      propertyChangeSupport.firePropertyChange("recordingSession", old, recordingSession);
    }
  }

  public final DnsResolver getDnsResolver() {
    return dnsResolver;
  }
}
