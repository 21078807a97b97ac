/*
 * Holds per-protocol external proxy settings in a map keyed by protocol name, plus bypass domains
 * and flags. The constructor puts an entry for "http", "https" and "socks", and the protocol and
 * enabled setters report each change through firePropertyChange with old and new values.
 */
package com.solsavo.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.extern.slf4j.Slf4j;

import com.xk72.proxy.ConnectionInfo;

@Data
@EqualsAndHashCode(callSuper = true)
@Slf4j(topic = "com.solsavo.config.ExternalProxyConfiguration")
public class ExternalProxyConfiguration2 extends AbstractConfiguration {
	private Map<String, ConnectionInfo> configurations = new HashMap<>();
	private List<String> bypassDomains;
	private boolean enabled;
	private boolean alwaysBypassLocalhost = true;

	/**
	 * Seeds the three protocols so that getProxyForProtocol works for them from the start.
	 */
	public ExternalProxyConfiguration2() {
		setProxyForProtocol("http", new MutableExternalProxyConfiguration());
		setProxyForProtocol("https", new MutableExternalProxyConfiguration());
		setProxyForProtocol("socks", new MutableExternalProxyConfiguration());
	}

	public void setEnabled(boolean enabled) {
		boolean previous = this.enabled;
		this.enabled = enabled;
		firePropertyChange("enabled", previous, enabled);
	}

	/**
	 * Any key not in the map, such as "ftp", gives IllegalArgumentException and never null.
	 */
	public final ConnectionInfo getProxyForProtocol(final String protocol) {
		ConnectionInfo ci = configurations.get(protocol);
		if (ci != null)
			return ci;
		throw new IllegalArgumentException("Unsupported external proxy protocol: " + protocol);
	}

	/**
	 * For a protocol not yet in the map, the old value in the event is null.
	 */
	public final void setProxyForProtocol(final String protocol, final ConnectionInfo connectionInfo) {
		final ConnectionInfo old = configurations.get(protocol);
		configurations.put(protocol, connectionInfo);
		firePropertyChange(protocol, old, connectionInfo);
	}

	@Override
	public String toString() {
		return "ExternalProxyConfiguration(configurations=" + getConfigurations() + ", bypassDomains=" + getBypassDomains()
				+ ", enabled=" + isEnabled() + ", alwaysBypassLocalhost=" + isAlwaysBypassLocalhost() + ")";
	}

}
