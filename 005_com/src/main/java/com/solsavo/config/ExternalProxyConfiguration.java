/*
 * Keeps external proxy settings keyed by protocol name, along with bypass domains and the enabled
 * flags, and reports each change through firePropertyChange from the base class. The constructor
 * seeds http, https and socks entries, so getConfiguration succeeds for those three unless one is
 * later replaced with null.
 */
package com.solsavo.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.extern.slf4j.Slf4j;

import com.xk72.proxy.ConnectionSettings;

@Slf4j
@Data
@EqualsAndHashCode(callSuper = true)
public class ExternalProxyConfiguration extends BaseConfiguration {

  private Map<String, ConnectionSettings> configurations = new HashMap<>();

  private List<String> bypassDomains;
  private boolean enabled;
  private boolean alwaysBypassLocalhost = true;

  public ExternalProxyConfiguration() {
    putConfiguration("http",  new DefaultProxyConfig());
    putConfiguration("https", new DefaultProxyConfig());
    putConfiguration("socks", new DefaultProxyConfig());
  }

  /**
   * Declared explicitly instead of generated, so that the change is announced with both its old
   * and new value.
   */
  public void setEnabled(boolean enabled) {
    boolean oldEnabled = this.enabled;
    this.enabled = enabled;
    firePropertyChange("enabled", Boolean.valueOf(oldEnabled), Boolean.valueOf(enabled));
  }

  public final ConnectionSettings getConfiguration(String protocol) {
    ConnectionSettings settings = configurations.get(protocol);
    if (settings != null) return settings;
    // Unknown protocols, and protocols mapped to null, end here instead of returning null.
    throw new IllegalArgumentException("Unsupported external proxy protocol: " + protocol);
  }

  public final void putConfiguration(String protocol, ConnectionSettings connectionSettings) {
    ConnectionSettings prev = configurations.get(protocol);
    configurations.put(protocol, connectionSettings);
    // The protocol string is used as the property name, and prev is null when the protocol had no
    // entry before.
    firePropertyChange(protocol, prev, connectionSettings);
  }

}
