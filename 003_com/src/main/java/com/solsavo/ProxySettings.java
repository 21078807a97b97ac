/*
 * Turns the running proxy's ports into OS-level proxy settings for each platform, and takes them
 * back out. updateSystemProxies applies each platform whose startup flag is set, provided at least
 * one port is bound. clearSystemProxies undoes platform settings only while the static
 * proxyApplied flag is set, and then stops the proxy. The three apply methods share one shape. A
 * port counts only when that platform's integration settings enable its protocol, -1 marks it off,
 * and the result tells whether any real port was passed.
 */
package com.solsavo;

import com.solsavo.config.IntegrationConfiguration;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.mozilla.MozillaProxySettings;
import com.solsavo.macos.MacOSManager;
import com.solsavo.windows.WindowsProxyManager;

/**
 * Contains methods to enable or disable system proxies (on supported platforms) to or from
 * Charles.
 */
public final class ProxySettings {

  /**
   * Tracks whether a proxy has actually been applied to the system. If
   * we haven't enabled a proxy there is no need to rewrite the config
   * unnecessarily.
   */
  private static boolean proxyApplied = false;

  /**
   * Updates the system proxy settings based on the current proxy configuration.
   */
  public static void updateSystemProxies(CharlesContext context) {
    final ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();
    final int httpPort = context.getProxyManager().getHttpPort();
    final int socksPort = context.getProxyManager().getSocksPort();
    // -1 from the manager means that listener is not bound; with neither bound there is nothing to
    // point the system at, so nothing is applied and proxyApplied is left as it was.
    if (httpPort != -1 || socksPort != -1) {
      // Set before any platform call, so a later clear still attempts cleanup even if an apply
      // returned false.
      proxyApplied = true;
      // The three checks are independent, and several platforms may be applied in one call.
      // applyWindowsProxy and applyMacProxy do nothing where native support is missing, while
      // applyLinuxProxy has no such check.
      if (proxyConfig.getWindowsConfiguration().isEnableAtStartup()) {
        applyWindowsProxy();
      }
      if (proxyConfig.getMacOSXConfiguration().isEnableAtStartup()) {
        applyMacProxy();
      }
      if (proxyConfig.getMozillaFirefoxConfiguration().isEnableAtStartup()) {
        applyLinuxProxy();
      }
    }
  }

  /**
   * Remove the proxy configuration from the system and stop the proxy if it is running.
   */
  public static void clearSystemProxies(CharlesContext context) {
    if (proxyApplied) {
      // Each platform is disabled only if it currently reports an active proxy.
      if (WindowsProxyManager.isProxyEnabled()) {
        WindowsProxyManager.disableProxy();
      }
      if (MacOSManager.isAvailable() && MacOSManager.getInstance().isProxyEnabled()) {
        MacOSManager.getInstance().restoreProxies();
      }
      if (MozillaProxySettings.isEnabled()) {
        MozillaProxySettings.disable();
      }
      proxyApplied = false;
    }
    // The proxy is stopped whether or not system settings were touched.
    if (context.getProxyManager().isRunning()) {
      context.getProxyManager().stop();
    }
  }

  public static boolean applyWindowsProxy() {
    if (WindowsProxyManager.isNativeAvailable()) {
      final CharlesContext context = CharlesContext.getInstance();
      final ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();
      final IntegrationConfiguration integration = proxyConfig.getWindowsConfiguration();

      // Example: HTTP bound on 8888 with SOCKS turned off for Windows gives enableProxy(8888, -1,
      // bypass) and returns true. With both protocols off, (-1, -1) is still passed to enableProxy
      // and the method returns false.
      final int httpPort = integration.isUseHTTP() ? context.getProxyManager().getHttpPort() : -1;
      final int socksPort = integration.isUseSOCKS() ? context.getProxyManager().getSocksPort() : -1;

      WindowsProxyManager.enableProxy(httpPort, socksPort, proxyConfig.getBypassDomains());

      return (httpPort != -1 || socksPort != -1);
    }
    // Without native support nothing is changed and false is returned.
    return false;
  }

  public static boolean applyMacProxy() {
    if (MacOSManager.isAvailable()) {
      final CharlesContext context = CharlesContext.getInstance();
      final ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();
      final IntegrationConfiguration integration = proxyConfig.getMacOSXConfiguration();

      final int httpPort = integration.isUseHTTP() ? context.getProxyManager().getHttpPort() : -1;
      final int socksPort = integration.isUseSOCKS() ? context.getProxyManager().getSocksPort() : -1;

      MacOSManager.getInstance().enableProxies(httpPort, socksPort, proxyConfig.getBypassDomains());

      // Same rule as on Windows: true only if at least one enabled protocol has a bound port.
      return (httpPort != -1 || socksPort != -1);
    }
    return false;
  }

  public static boolean applyLinuxProxy() {
    final CharlesContext context = CharlesContext.getInstance();
    final ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();
    final IntegrationConfiguration integration = proxyConfig.getMozillaFirefoxConfiguration();

    final int httpPort = integration.isUseHTTP() ? context.getProxyManager().getHttpPort() : -1;
    final int socksPort = integration.isUseSOCKS() ? context.getProxyManager().getSocksPort() : -1;

    // Called unconditionally, on any OS, once the ports are worked out.
    MozillaProxySettings.enable(httpPort, socksPort, proxyConfig.getBypassDomains());

    return (httpPort != -1 || socksPort != -1);
  }
}
