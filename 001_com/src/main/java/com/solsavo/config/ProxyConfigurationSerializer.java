/*
 * Maps each field of a ProxyConfiguration to a named property on a SerializationNode through
 * getter and setter pairs. Booleans, ints, strings and lists map directly, while SSL locations,
 * the root certificate and per-platform proxy settings each go to their own serializer, made
 * through a constructor reference. createInstance gives a new ProxyConfiguration for configure to
 * bind.
 */
package com.solsavo.config;

import com.solsavo.ssl.CertificateConfigurationSerializer;
import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
final
public class ProxyConfigurationSerializer implements ConfigurableSerializer {
    @Override
    public final void configure(SerializationNode node, String name, Object obj, SerializationContext context) {
        // The object must be a ProxyConfiguration, or the cast throws ClassCastException.
        ProxyConfiguration config = (ProxyConfiguration) obj;

        // Properties go onto the given node itself, not onto a child node.
        SerializationNode child = node;
        // Each string key is the name the node uses for that field, so renaming a key changes the
        // stored name.
        child.booleanProperty("enableSOCKSProxy", config::isEnableSOCKSProxy, config::setEnableSOCKSProxy);
        child.booleanProperty("dynamicHTTPPort", config::isDynamicHTTPPort, config::setDynamicHTTPPort);
        child.booleanProperty("dynamicSOCKSPort", config::isDynamicSOCKSPort, config::setDynamicSOCKSPort);
        child.booleanProperty("enableSOCKSTransparentHTTPProxying", config::isEnableSOCKSTransparentHTTPProxying, config::setEnableSOCKSTransparentHTTPProxying);
        child.intProperty("port", config::getPort, config::setPort);
        child.intProperty("SOCKSPort", config::getSOCKSPort, config::setSOCKSPort);
        child.booleanProperty("decryptSSL", config::isDecryptSSL, config::setDecryptSSL);
        child.booleanProperty("transparentProxy", config::isTransparentProxy, config::setTransparentProxy);
        child.booleanProperty("supportsH2", config::isSupportsH2, config::setSupportsH2);
        child.objectProperty("firefoxProfilePath", String.class, config::getFirefoxProfilePath, config::setFirefoxProfilePath);
        child.booleanProperty("preferIPv6addresses", config::isPreferIPv6addresses, config::setPreferIPv6addresses);
        child.listProperty("bypassDomains", String.class, config::getBypassDomains, config::setBypassDomains);
        // Nested values are handled by a new LocationPatternsSerializer for each property; include
        // and exclude locations are kept under separate keys.
        child.nestedProperty("sslLocations", LocationPatternsSerializer::new, config::getSslLocations, config::setSslLocations);
        child.nestedProperty("sslExcludeLocations", LocationPatternsSerializer::new, config::getSslExcludeLocations, config::setSslExcludeLocations);
        child.nestedProperty("sslRootCertificate", CertificateConfigurationSerializer::new, config::getSslRootCertificate, config::setSslRootCertificate);
        child.booleanProperty("defaultSOCKSTransparentHTTPProxyPorts", config::isDefaultSOCKSTransparentHTTPProxyPorts, config::setDefaultSOCKSTransparentHTTPProxyPorts);
        // The single ports and the port ranges are two separate value properties next to the
        // defaultSOCKSTransparentHTTPProxyPorts flag.
        child.valuesProperty("socksTransparentHTTPProxyPorts", config::getSocksTransparentHTTPProxyPorts, config::setSocksTransparentHTTPProxyPorts);
        child.valuesProperty("socksTransparentHTTPProxyPortRanges", config::getSocksTransparentHTTPProxyPortRanges, config::setSocksTransparentHTTPProxyPortRanges);
        // The same ProxySettingsSerializer type handles the Windows, macOS and Firefox settings.
        child.nestedProperty("windowsConfiguration", ProxySettingsSerializer::new, config::getWindowsConfiguration, config::setWindowsConfiguration);
        child.nestedProperty("macOSXConfiguration", ProxySettingsSerializer::new, config::getMacOSXConfiguration, config::setMacOSXConfiguration);
        child.nestedProperty("mozillaFirefoxConfiguration", ProxySettingsSerializer::new, config::getMozillaFirefoxConfiguration, config::setMozillaFirefoxConfiguration);
    }

    @Override
    public final Object createInstance() {
        return new ProxyConfiguration();
    }

}
