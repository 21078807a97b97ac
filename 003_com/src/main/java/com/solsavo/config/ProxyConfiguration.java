/*
 * Holds the proxy settings with their defaults: HTTP port 8888, SOCKS port 8889, SOCKS off, SSL
 * decryption off and HTTP/2 support on. Lombok's @Data generates plain getters, and plain setters
 * for every field without a hand-written one; those generated setters fire nothing. Only the six
 * setters written here notify listeners, each reading the old value, assigning, then firing under
 * the field's name.
 */
package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import com.solsavo.ssl.CertificateConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The proxy section: the HTTP and SOCKS listeners, SSL proxying and the OS and browser proxy
 * integration. Setters of the properties that the proxy and the GUI follow fire a property change.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProxyConfiguration extends AbstractConfiguration {
	private int port = 8888;
	/**
	 * This field is a boxed Boolean, so it can hold null as well as true and false. The same holds
	 * for the other Boolean fields here, unlike the primitive flags.
	 */
	private Boolean dynamicHTTPPort = false;
	private boolean enableSOCKSProxy;
	private int SOCKSPort = 8889;
	private Boolean dynamicSOCKSPort = false;
	private boolean enableSOCKSTransparentHTTPProxying = true;
	private Boolean defaultSOCKSTransparentHTTPProxyPorts = true;
	/**
	 * The port arrays default to empty rather than null, so readers can loop over them without a
	 * null check.
	 */
	private int[] socksTransparentHTTPProxyPorts = new int[0];
	private int[] socksTransparentHTTPProxyPortRanges = new int[0];
	private boolean decryptSSL;
	private boolean transparentProxy;
	private boolean supportsH2 = true;
	private boolean preferIPv6addresses;
	private String firefoxProfilePath;
	private List<String> bypassDomains = new ArrayList<>();
	private LocationPatternConfiguration sslLocations = new LocationPatternConfiguration();
	private LocationPatternConfiguration sslExcludeLocations = new LocationPatternConfiguration();
	private CertificateConfiguration sslRootCertificate;
	private IntegrationConfiguration windowsConfiguration = new IntegrationConfiguration();
	private IntegrationConfiguration macOSXConfiguration = new IntegrationConfiguration();
	private IntegrationConfiguration mozillaFirefoxConfiguration = new IntegrationConfiguration();

	public void setDecryptSSL(final boolean decryptSSL) {
		final boolean old = this.decryptSSL;
		this.decryptSSL = decryptSSL;
		firePropertyChange("decryptSSL", old, decryptSSL);
	}

	public void setEnableSOCKSTransparentHTTPProxying(final boolean value) {
		final boolean old = this.enableSOCKSTransparentHTTPProxying;
		this.enableSOCKSTransparentHTTPProxying = value;
		firePropertyChange("enableSOCKSTransparentHTTPProxying", old, value);
	}

	public void setDefaultSOCKSTransparentHTTPProxyPorts(final Boolean value) {
		final Boolean old = this.defaultSOCKSTransparentHTTPProxyPorts;
		this.defaultSOCKSTransparentHTTPProxyPorts = value;
		firePropertyChange("defaultSOCKSTransparentHTTPProxyPorts", old, value);
	}

	/**
	 * The array is stored by reference, not copied. The caller's array, the field and the event's
	 * new value are therefore the same object.
	 */
	public void setSocksTransparentHTTPProxyPorts(final int[] value) {
		final int[] old = this.socksTransparentHTTPProxyPorts;
		this.socksTransparentHTTPProxyPorts = value;
		firePropertyChange("socksTransparentHTTPProxyPorts", old, value);
	}

	public void setSocksTransparentHTTPProxyPortRanges(final int[] value) {
		final int[] old = this.socksTransparentHTTPProxyPortRanges;
		this.socksTransparentHTTPProxyPortRanges = value;
		firePropertyChange("socksTransparentHTTPProxyPortRanges", old, value);
	}

	public void setSslRootCertificate(final CertificateConfiguration value) {
		final CertificateConfiguration old = this.sslRootCertificate;
		this.sslRootCertificate = value;
		firePropertyChange("sslRootCertificate", old, value);
	}
}
