/*
 * Describes how the root Configuration is written and read under the name "configuration". create
 * builds an empty Configuration, and configure binds each of its seventeen sections as a named
 * child node. Each child pairs a serializer factory with the section's getter and setter, so one
 * binding serves both saving and loading.
 */
package com.solsavo.config;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TypeSerializer;
import org.eclipse.jdt.annotation.NonNullByDefault;

/**
 * Parameters and return values in this class are treated as non-null unless annotated otherwise.
 */
@NonNullByDefault
public final class ConfigurationSerializer implements TypeSerializer {
	@Override public final String getName() { return "configuration"; }
	/**
	 * Reports Configuration as the handled type, alongside the "configuration" name from getName.
	 */
	@Override public final Class<Configuration> getType() { return Configuration.class; }
	@Override public final Object create() { return new Configuration(); }
	@Override
	public final void configure(SerializationNode node, String childName, Object object,
							SerializationContext ctx) {
		// The cast throws ClassCastException if configure is handed anything other than a
		// Configuration.
		final Configuration c = (Configuration)object;
		// Each child call names the element, supplies a constructor reference that builds its
		// serializer, and reads and writes the section through the getter and setter references.
		node.child("proxyConfiguration",ProxyConfigurationSerializer::new,c::getProxyConfiguration,c::setProxyConfiguration);
		node.child("dnsConfiguration",IPv6PreferenceSerializer::new,c::getDnsConfiguration,c::setDnsConfiguration);
		node.child("recordingConfiguration",LimitConfigSerializer::new,c::getRecordingConfiguration,c::setRecordingConfiguration);
		node.child("accessControlConfiguration",WarningConfigSerializer::new,c::getAccessControlConfiguration,c::setAccessControlConfiguration);
		node.child("externalProxyConfiguration",BypassConfigSerializer::new,c::getExternalProxyConfiguration,c::setExternalProxyConfiguration);
		node.child("externalDNSResolverConfiguration",DnsConfigurationSerializer::new,c::getExternalDNSResolverConfiguration,c::setExternalDNSResolverConfiguration);
		node.child("throttlingConfiguration",ThrottleConfigurationSerializer::new,c::getThrottlingConfiguration,c::setThrottlingConfiguration);
		node.child("startupConfiguration",ApplicationSettingsSerializer::new,c::getStartupConfiguration,c::setStartupConfiguration);
		node.child("userInterfaceConfiguration",DisplaySettingsSerializer::new,c::getUserInterfaceConfiguration,c::setUserInterfaceConfiguration);
		node.child("registrationConfiguration",NamedKeySerializer::new,c::getRegistrationConfiguration,c::setRegistrationConfiguration);
		node.child("toolConfiguration",ConfigsSerializer::new,c::getToolConfiguration,c::setToolConfiguration);
		node.child("remoteControlConfiguration",AuthConfigSerializer::new,c::getRemoteControlConfiguration,c::setRemoteControlConfiguration);
		// The client certificate section goes through ClientSSLCertificatesSerializer, which binds
		// its certificate list as repeated children rather than single values.
		node.child("clientSSLCertificatesConfiguration",ClientSSLCertificatesSerializer::new,c::getClientSSLCertificatesConfiguration,c::setClientSSLCertificatesConfiguration);
		node.child("protobufConfiguration",CacheConfigSerializer::new,c::getProtobufConfiguration,c::setProtobufConfiguration);
		node.child("gistConfiguration",GitHubSettingsSerializer::new,c::getGistConfiguration,c::setGistConfiguration);
		node.child("focusConfiguration",HostsSerializer::new,c::getFocusConfiguration,c::setFocusConfiguration);
		node.child("categoryConfiguration",CategoryConfigurationSerializer::new,c::getCategoryConfiguration,c::setCategoryConfiguration);
	}
}
