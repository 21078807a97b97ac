/*
 * Maps the top-level Configuration to and from serialised form under the type name
 * "configuration". The framework gets an empty object from newInstance, and configure then
 * registers each nested section on the binder under a fixed key. Each registration supplies the
 * factory for that section's serializer and the getter and setter on Configuration. Adding,
 * removing or renaming a section therefore means changing its bindObject line here.
 */
package com.solsavo.config;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypedSerializer;

import org.eclipse.jdt.annotation.NonNullByDefault;

/**
 * Serialiser for objects of type {@link com.solsavo.config.Configuration}.
 */
@NonNullByDefault
public final class ConfigurationSerializer implements TypedSerializer {
    /**
     * Fixed type name reported for Configuration objects, paired with the class given by
     * targetClass.
     */
    @Override
    public final String typeName() {
        return "configuration";
    }

    /**
     * Class this serializer handles; newInstance has to return an instance of it.
     */
    @Override
    public final Class<Configuration> targetClass() {
        return Configuration.class;
    }

    @Override
    public final void configure(final PropertyBinder binder, final String name, final Object object,
                                final SerializationContext registry) {
        // Throws ClassCastException unless given a Configuration.
        Configuration config = (Configuration) object;
        // Each bindObject call pairs a key with a constructor reference for the section's
        // serializer, passed instead of a built instance, and with the getter and setter that move
        // the section in and out of config.
        binder.bindObject("proxyConfiguration", ProxyConfigurationSerializer::new, config::getProxyConfiguration,
                config::setProxyConfiguration);
        // The key string, not the serializer class name, identifies the section; here the
        // dnsConfiguration key is paired with PreferIPv6Serializer.
        binder.bindObject("dnsConfiguration", PreferIPv6Serializer::new, config::getDnsConfiguration,
                config::setDnsConfiguration);
        binder.bindObject("recordingConfiguration", SessionLimitsSerializer::new, config::getRecordingConfiguration,
                config::setRecordingConfiguration);
        binder.bindObject("accessControlConfiguration", LocationRuleSerializer::new,
                config::getAccessControlConfiguration, config::setAccessControlConfiguration);
        binder.bindObject("externalProxyConfiguration", BypassConfigSerializer::new,
                config::getExternalProxyConfiguration, config::setExternalProxyConfiguration);
        binder.bindObject("externalDNSResolverConfiguration", ExternalDnsResolverConfigurationSerializer::new,
                config::getExternalDnsResolverConfiguration, config::setExternalDnsResolverConfiguration);
        binder.bindObject("throttlingConfiguration", ThrottlingConfigSerializer::new,
                config::getThrottlingConfiguration, config::setThrottlingConfiguration);
        binder.bindObject("startupConfiguration", StartupConfigurationSerializer::new,
                config::getStartupConfiguration, config::setStartupConfiguration);
        binder.bindObject("userInterfaceConfiguration", UserInterfaceConfigSerializer::new,
                config::getUserInterfaceConfiguration, config::setUserInterfaceConfiguration);
        // Key, serializer and accessors are matched only by position in each call, so a mix-up
        // between sections is not caught at compile time as long as the types line up.
        binder.bindObject("registrationConfiguration", KeyEntrySerializer::new, config::getRegistrationConfiguration,
                config::setRegistrationConfiguration);
        binder.bindObject("toolConfiguration", ToolConfigurationSerializer::new, config::getToolConfiguration,
                config::setToolConfiguration);
        binder.bindObject("remoteControlConfiguration", RemoteControlSerializer::new,
                config::getRemoteControlConfiguration, config::setRemoteControlConfiguration);
        binder.bindObject("clientSSLCertificatesConfiguration", ClientSSLCertificatesSerializer::new,
                config::getClientSSLCertificatesConfiguration, config::setClientSSLCertificatesConfiguration);
        binder.bindObject("protobufConfiguration", HttpCacheSerializer::new, config::getProtobufConfiguration,
                config::setProtobufConfiguration);
        binder.bindObject("gistConfiguration", GitHubSettingsSerializer::new, config::getGistConfiguration,
                config::setGistConfiguration);
        binder.bindObject("focusConfiguration", HostsSerializer::new, config::getFocusConfiguration,
                config::setFocusConfiguration);
        // A new section on Configuration needs its own line like this one, with key, serializer
        // factory, getter and setter.
        binder.bindObject("categoryConfiguration", CategoriesSerializer::new, config::getCategoryConfiguration,
                config::setCategoryConfiguration);
    }

    /**
     * Supplies an empty Configuration for configure to bind into; every call returns a new object.
     */
    @Override
    public final Object newInstance() {
        return new Configuration();
    }
}
