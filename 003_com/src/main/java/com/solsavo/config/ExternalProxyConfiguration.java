/*
 * Keeps upstream proxy settings per protocol in a map keyed by protocol name, alongside bypass
 * domains and on/off flags. Changes to enabled and to each protocol entry are announced through
 * firePropertyChange.
 */
package com.solsavo.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.extern.slf4j.Slf4j;

@EqualsAndHashCode(callSuper = true)
@Data
@Slf4j
public class ExternalProxyConfiguration extends AbstractConfiguration {
    private Map<String, com.xk72.proxy.ExternalProxyConfiguration> configurations = new HashMap<String, com.xk72.proxy.ExternalProxyConfiguration>();
    private List<String> bypassDomains;
    private boolean enabled;
    private boolean alwaysBypassLocalhost = true;

    /**
     * Seeds http, https and socks entries so getConfiguration works for them on a new object; each
     * of these calls also fires a change whose old value is null.
     */
    public ExternalProxyConfiguration() {

        setConfiguration("http", new MutableExternalProxyConfigurationImpl());
        setConfiguration("https", new MutableExternalProxyConfigurationImpl());
        setConfiguration("socks", new MutableExternalProxyConfigurationImpl());

    }

    /**
     * Written by hand instead of generated by Lombok, so that changes are announced under the
     * property name "enabled".
     */
    public void setEnabled(final boolean enabled) {
        final boolean oldValue = this.enabled;
        this.enabled = enabled;
        this.firePropertyChange("enabled", oldValue, enabled);
    }

    public final com.xk72.proxy.ExternalProxyConfiguration getConfiguration(final String protocol) {
        com.xk72.proxy.ExternalProxyConfiguration configuration = configurations.get(protocol);
        if (configuration != null) {
            return configuration;
        }
        // A protocol missing from the map, for example "ftp", throws here instead of returning
        // null.
        throw new IllegalArgumentException("Unsupported external proxy protocol: " + protocol);
    }

    public final void setConfiguration(final String protocol, final com.xk72.proxy.ExternalProxyConfiguration configuration) {
        final com.xk72.proxy.ExternalProxyConfiguration oldValue = configurations.get(protocol);
        configurations.put(protocol, configuration);
        // The protocol string serves as the property name, and the old value is null the first
        // time a protocol is put in the map.
        this.firePropertyChange(protocol, oldValue, configuration);
    }
}
