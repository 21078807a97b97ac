/*
 * Acts as the top-level serializer for Configuration, reporting the name "configuration" and the
 * type Configuration. configure casts the given instance and registers seventeen object
 * properties, each pairing a key with a factory passed to the sink and with the matching getter
 * and setter on Configuration. Each listed section of the configuration is therefore read and
 * written through its own nested handler. createInstance supplies the empty Configuration that
 * such bindings can act upon.
 */
package com.solsavo.config;

import com.xk72.serialization.NamedTypedSupport;
import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.ReadContext;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class ConfigurationSerializer implements NamedTypedSupport
{
    /**
     * getName and getType are the whole identity this class reports through NamedTypedSupport;
     * both return constants, so every call gives the same pair.
     */
    @Override
    public String getName()
    {
        return "configuration";
    }

    @Override
    public Class<Configuration> getType()
    {
        return Configuration.class;
    }

    @Override
    public void configure(ObjectSink obj, String fieldName, Object instance, ReadContext cx)
    {
        // The cast throws ClassCastException for anything that is not a Configuration, so callers
        // must pass an instance of that type, such as one from createInstance.
        final var configuration = (Configuration) instance;
        // Each key string is the name the sink is given for that section, so it must stay in step
        // with data written under that name. The constructor reference is the factory the sink is
        // given for the section. Some sections name their own configuration class here, such as
        // ExternalProxyConfiguration::new, rather than a separate serializer.
        obj.addObjectProperty("proxyConfiguration", ProxyConfigurationSerializer::new, configuration::getProxyConfiguration, configuration::setProxyConfiguration);
        obj.addObjectProperty("dnsConfiguration", IPv6PreferenceCodec::new, configuration::getDnsConfiguration, configuration::setDnsConfiguration);
        obj.addObjectProperty("recordingConfiguration", SessionLimitsSerializer::new, configuration::getRecordingConfiguration, configuration::setRecordingConfiguration);
        obj.addObjectProperty("accessControlConfiguration", AccessControlConfigurationSerializer::new, configuration::getAccessControlConfiguration, configuration::setAccessControlConfiguration);
        obj.addObjectProperty("externalProxyConfiguration", ExternalProxyConfiguration::new, configuration::getExternalProxyConfiguration, configuration::setExternalProxyConfiguration);
        obj.addObjectProperty("externalDNSResolverConfiguration", ExternalDNSResolverConfiguration::new, configuration::getExternalDNSResolverConfiguration, configuration::setExternalDNSResolverConfiguration);
        obj.addObjectProperty("throttlingConfiguration", ThrottlingConfiguration::new, configuration::getThrottlingConfiguration, configuration::setThrottlingConfiguration);
        obj.addObjectProperty("startupConfiguration", StartupConfiguration2::new, configuration::getStartupConfiguration, configuration::setStartupConfiguration);
        obj.addObjectProperty("userInterfaceConfiguration", UserInterfaceSerializer::new, configuration::getUserInterfaceConfiguration, configuration::setUserInterfaceConfiguration);
        obj.addObjectProperty("registrationConfiguration", RegistrationConfiguration::new, configuration::getRegistrationConfiguration, configuration::setRegistrationConfiguration);
        obj.addObjectProperty("toolConfiguration", ToolConfigurationSerializer::new, configuration::getToolConfiguration, configuration::setToolConfiguration);
        obj.addObjectProperty("remoteControlConfiguration", AuthenticationConfigurationSerializer::new, configuration::getRemoteControlConfiguration, configuration::setRemoteControlConfiguration);
        obj.addObjectProperty("clientSSLCertificatesConfiguration", CertificatesSerializer::new, configuration::getClientSSLCertificatesConfiguration, configuration::setClientSSLCertificatesConfiguration);
        obj.addObjectProperty("protobufConfiguration", CacheConfigCodec::new, configuration::getProtobufConfiguration, configuration::setProtobufConfiguration);
        obj.addObjectProperty("gistConfiguration", GitHubConfigurationSerializer::new, configuration::getGistConfiguration, configuration::setGistConfiguration);
        obj.addObjectProperty("focusConfiguration", FocusConfiguration::new, configuration::getFocusConfiguration, configuration::setFocusConfiguration);
        obj.addObjectProperty("categoryConfiguration", CategoryConfigurationSerializer::new, configuration::getCategoryConfiguration, configuration::setCategoryConfiguration);
    }

    /**
     * Returns a new, empty Configuration on every call; the serializer keeps no state between
     * calls.
     */
    @Override
    public Object createInstance()
    {
        return new Configuration();
    }
}
