/*
 * Holds one object per settings area and keeps the set complete. init replaces any missing section
 * with a fresh default and then calls init on every section with the configuration it was given.
 * Each hand-written setter swaps a whole section and reports the old and new objects to
 * property-change listeners. Lombok's @Data supplies the getters and skips generating the setters
 * written here, and equality ignores AbstractConfiguration's state because callSuper is false. The
 * setters don't call init on a new section; ConfigurationExporter.toConfiguration inits a section
 * before handing it to setInConfig.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The root of the settings model: one section per settings area. ConfigurationSerializer reads and
 * writes it as the "configuration" element of the config file, and the export sections copy single
 * sections between it and a CharlesExport. Setting a section fires a property change named after
 * the section, so listeners can follow whole-section replacements (import, profile switch).
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class Configuration extends AbstractConfiguration {
	/**
	 * Each field starts with a default object, so a newly constructed Configuration has no null
	 * section. A field can still become null if a setter is given null, and init repairs that.
	 */
	private ProxyConfiguration proxyConfiguration = new ProxyConfiguration();
	private DNSConfiguration dnsConfiguration = new DNSConfiguration();
	private RecordingConfiguration recordingConfiguration = new RecordingConfiguration();
	private AccessControlConfiguration accessControlConfiguration = new AccessControlConfiguration();
	private ExternalProxyConfiguration externalProxyConfiguration = new ExternalProxyConfiguration();
	private ExternalDNSResolverConfiguration externalDnsResolverConfiguration = new ExternalDNSResolverConfiguration();
	private ThrottlingConfiguration2 throttlingConfiguration = new ThrottlingConfiguration2();
	private StartupConfiguration startupConfiguration = new StartupConfiguration();
	private UserInterfaceConfiguration userInterfaceConfiguration = new UserInterfaceConfiguration();
	private RegistrationConfiguration registrationConfiguration = new RegistrationConfiguration();
	private ToolConfiguration toolConfiguration = new ToolConfiguration();
	private RemoteControlConfiguration remoteControlConfiguration = new RemoteControlConfiguration();
	private ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = new ClientSSLCertificatesConfiguration();
	private ProtobufConfiguration protobufConfiguration = new ProtobufConfiguration();
	private GistConfiguration gistConfiguration = new GistConfiguration();
	private FocusConfiguration focusConfiguration = new FocusConfiguration();
	private CategoryConfiguration categoryConfiguration = new CategoryConfiguration();

	/**
	 * Fills any section a loaded file left out with its defaults, then lets every section set itself
	 * up against this configuration.
	 */
	@Override
	public void init(final Configuration configuration) {
		super.init(configuration);
		// Only null sections are replaced, and a section already present keeps its values. For
		// example, a configuration with a proxy section but no DNS section keeps its proxy port
		// and gets a default DNSConfiguration. These lines assign the fields directly rather than
		// through the setters, so filling a gap fires no property change.
		if (proxyConfiguration == null) proxyConfiguration = new ProxyConfiguration();
		if (dnsConfiguration == null) dnsConfiguration = new DNSConfiguration();
		if (recordingConfiguration == null) recordingConfiguration = new RecordingConfiguration();
		if (accessControlConfiguration == null) accessControlConfiguration = new AccessControlConfiguration();
		if (externalProxyConfiguration == null) externalProxyConfiguration = new ExternalProxyConfiguration();
		if (externalDnsResolverConfiguration == null) externalDnsResolverConfiguration = new ExternalDNSResolverConfiguration();
		if (throttlingConfiguration == null) throttlingConfiguration = new ThrottlingConfiguration2();
		if (startupConfiguration == null) startupConfiguration = new StartupConfiguration();
		if (userInterfaceConfiguration == null) userInterfaceConfiguration = new UserInterfaceConfiguration();
		if (registrationConfiguration == null) registrationConfiguration = new RegistrationConfiguration();
		if (toolConfiguration == null) toolConfiguration = new ToolConfiguration();
		if (remoteControlConfiguration == null) remoteControlConfiguration = new RemoteControlConfiguration();
		if (clientSSLCertificatesConfiguration == null) clientSSLCertificatesConfiguration = new ClientSSLCertificatesConfiguration();
		if (protobufConfiguration == null) protobufConfiguration = new ProtobufConfiguration();
		if (gistConfiguration == null) gistConfiguration = new GistConfiguration();
		if (focusConfiguration == null) focusConfiguration = new FocusConfiguration();
		if (categoryConfiguration == null) categoryConfiguration = new CategoryConfiguration();
		// The null checks must run before this loop, or the array would hold nulls and
		// section.init would throw NullPointerException. Sections are set up one after another in
		// the listed order. The array's element type requires every listed section class to
		// implement ConfigInitializer.
		for (final ConfigInitializer section : new ConfigInitializer[] { proxyConfiguration, dnsConfiguration,
				recordingConfiguration, accessControlConfiguration, externalProxyConfiguration,
				externalDnsResolverConfiguration, throttlingConfiguration, startupConfiguration,
				userInterfaceConfiguration, registrationConfiguration, toolConfiguration, remoteControlConfiguration,
				clientSSLCertificatesConfiguration, protobufConfiguration, gistConfiguration, focusConfiguration,
				categoryConfiguration }) {
			// Each section gets the configuration passed in rather than this, so the sections are
			// set up against whatever root the caller names. ThrottlingConfiguration2's init is
			// empty, so the throttling section is only null-filled.
			section.init(configuration);
		}
	}

	/**
	 * The old value is read before the assignment so the event carries both objects. A null value
	 * is stored as is and is replaced with a default by the next init. The new section is not
	 * initialised here.
	 */
	public void setProxyConfiguration(final ProxyConfiguration value) {
		final ProxyConfiguration old = proxyConfiguration;
		proxyConfiguration = value;
		firePropertyChange("proxyConfiguration", old, value);
	}

	public void setDnsConfiguration(final DNSConfiguration value) {
		final DNSConfiguration old = dnsConfiguration;
		dnsConfiguration = value;
		firePropertyChange("dnsConfiguration", old, value);
	}

	public void setRecordingConfiguration(final RecordingConfiguration value) {
		final RecordingConfiguration old = recordingConfiguration;
		recordingConfiguration = value;
		firePropertyChange("recordingConfiguration", old, value);
	}

	public void setAccessControlConfiguration(final AccessControlConfiguration value) {
		final AccessControlConfiguration old = accessControlConfiguration;
		accessControlConfiguration = value;
		firePropertyChange("accessControlConfiguration", old, value);
	}

	public void setExternalProxyConfiguration(final ExternalProxyConfiguration value) {
		final ExternalProxyConfiguration old = externalProxyConfiguration;
		externalProxyConfiguration = value;
		firePropertyChange("externalProxyConfiguration", old, value);
	}

	public void setExternalDnsResolverConfiguration(final ExternalDNSResolverConfiguration value) {
		final ExternalDNSResolverConfiguration old = externalDnsResolverConfiguration;
		externalDnsResolverConfiguration = value;
		firePropertyChange("externalDnsResolverConfiguration", old, value);
	}

	public void setThrottlingConfiguration(final ThrottlingConfiguration2 value) {
		final ThrottlingConfiguration2 old = throttlingConfiguration;
		throttlingConfiguration = value;
		firePropertyChange("throttlingConfiguration", old, value);
	}

	public void setStartupConfiguration(final StartupConfiguration value) {
		final StartupConfiguration old = startupConfiguration;
		startupConfiguration = value;
		firePropertyChange("startupConfiguration", old, value);
	}

	public void setUserInterfaceConfiguration(final UserInterfaceConfiguration value) {
		final UserInterfaceConfiguration old = userInterfaceConfiguration;
		userInterfaceConfiguration = value;
		firePropertyChange("userInterfaceConfiguration", old, value);
	}

	public void setRegistrationConfiguration(final RegistrationConfiguration value) {
		final RegistrationConfiguration old = registrationConfiguration;
		registrationConfiguration = value;
		firePropertyChange("registrationConfiguration", old, value);
	}

	public void setToolConfiguration(final ToolConfiguration value) {
		final ToolConfiguration old = toolConfiguration;
		toolConfiguration = value;
		firePropertyChange("toolConfiguration", old, value);
	}

	public void setRemoteControlConfiguration(final RemoteControlConfiguration value) {
		final RemoteControlConfiguration old = remoteControlConfiguration;
		remoteControlConfiguration = value;
		firePropertyChange("remoteControlConfiguration", old, value);
	}

	public void setClientSSLCertificatesConfiguration(final ClientSSLCertificatesConfiguration value) {
		final ClientSSLCertificatesConfiguration old = clientSSLCertificatesConfiguration;
		clientSSLCertificatesConfiguration = value;
		firePropertyChange("clientSSLCertificatesConfiguration", old, value);
	}

	public void setProtobufConfiguration(final ProtobufConfiguration value) {
		final ProtobufConfiguration old = protobufConfiguration;
		protobufConfiguration = value;
		firePropertyChange("protobufConfiguration", old, value);
	}

	public void setGistConfiguration(final GistConfiguration value) {
		final GistConfiguration old = gistConfiguration;
		gistConfiguration = value;
		firePropertyChange("gistConfiguration", old, value);
	}

	public void setFocusConfiguration(final FocusConfiguration value) {
		final FocusConfiguration old = focusConfiguration;
		focusConfiguration = value;
		firePropertyChange("focusConfiguration", old, value);
	}

	/**
	 * Every section setter follows the same order of reading the old value, assigning, then
	 * firing. Each event is named after its field, so a listener can tell which section was
	 * replaced.
	 */
	public void setCategoryConfiguration(final CategoryConfiguration value) {
		final CategoryConfiguration old = categoryConfiguration;
		categoryConfiguration = value;
		firePropertyChange("categoryConfiguration", old, value);
	}
}
