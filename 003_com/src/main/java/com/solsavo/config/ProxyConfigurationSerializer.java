/*
 * Maps every ProxyConfiguration setting to a named property on the binder, covering ports, SOCKS,
 * SSL decryption, HTTP/2, bypass domains, location patterns, the root certificate and the
 * per-platform system proxy settings. Each binding pairs a key with a getter and a setter. Scalars
 * use the typed bind methods, and nested objects are handed to the serializer factory that is
 * named for them.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNullByDefault;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

/**
 * Eclipse null analysis treats every parameter and return value here as non-null unless it is
 * marked otherwise.
 */
@NonNullByDefault
public final class ProxyConfigurationSerializer implements ConfigurableSupport {
    @Override
    public final void configure(final PropertyBinder builder, final String name, final Object target, final SerializationContext context) {
        final ProxyConfiguration bean = (ProxyConfiguration) target;
        // Booleans are bound through is- or get-prefixed getters as the bean offers them. The key
        // string is the name the binder uses for each property, so renaming a key changes that
        // name.
        builder.bindBoolean("enableSOCKSProxy", bean::isEnableSOCKSProxy, bean::setEnableSOCKSProxy);
        builder.bindBoolean("dynamicHTTPPort", bean::getDynamicHTTPPort, bean::setDynamicHTTPPort);
        builder.bindBoolean("dynamicSOCKSPort", bean::getDynamicSOCKSPort, bean::setDynamicSOCKSPort);
        builder.bindBoolean("enableSOCKSTransparentHTTPProxying", bean::isEnableSOCKSTransparentHTTPProxying, bean::setEnableSOCKSTransparentHTTPProxying);
        // The HTTP port and the SOCKS port are bound as separate ints, next to the dynamic-port
        // flags above.
        builder.bindInt("port", bean::getPort, bean::setPort);
        builder.bindInt("SOCKSPort", bean::getSOCKSPort, bean::setSOCKSPort);
        builder.bindBoolean("decryptSSL", bean::isDecryptSSL, bean::setDecryptSSL);
        builder.bindBoolean("transparentProxy", bean::isTransparentProxy, bean::setTransparentProxy);
        builder.bindBoolean("supportsH2", bean::isSupportsH2, bean::setSupportsH2);
        // The profile path is bound as a named String value, not as a nested object.
        builder.bindNamed("firefoxProfilePath", String.class, bean::getFirefoxProfilePath, bean::setFirefoxProfilePath);
        builder.bindBoolean("preferIPv6addresses", bean::isPreferIPv6addresses, bean::setPreferIPv6addresses);
        // The bypass domains are bound as a list of String elements.
        builder.bindList("bypassDomains", String.class, bean::getBypassDomains, bean::setBypassDomains);
        // The include and exclude SSL location lists both go through
        // LocationPatternConfigurationSerializer, each with its own getter and setter.
        builder.bindObject("sslLocations", LocationPatternConfigurationSerializer::new, bean::getSslLocations, bean::setSslLocations);
        builder.bindObject("sslExcludeLocations", LocationPatternConfigurationSerializer::new, bean::getSslExcludeLocations, bean::setSslExcludeLocations);
        // The root certificate uses the serializer from the ssl package, named by its full class
        // name.
        builder.bindObject("sslRootCertificate", com.solsavo.ssl.CertificateConfigurationSerializer::new, bean::getSslRootCertificate, bean::setSslRootCertificate);
        builder.bindBoolean("defaultSOCKSTransparentHTTPProxyPorts", bean::getDefaultSOCKSTransparentHTTPProxyPorts, bean::setDefaultSOCKSTransparentHTTPProxyPorts);
        // The transparent-proxy ports and port ranges are bound as int collections through
        // bindInts. The boolean above sits next to them as its own flag.
        builder.bindInts("socksTransparentHTTPProxyPorts", bean::getSocksTransparentHTTPProxyPorts, bean::setSocksTransparentHTTPProxyPorts);
        builder.bindInts("socksTransparentHTTPProxyPortRanges", bean::getSocksTransparentHTTPProxyPortRanges, bean::setSocksTransparentHTTPProxyPortRanges);
        // The same SystemProxySerializer handles the Windows, macOS and Firefox proxy settings,
        // each stored under its own key.
        builder.bindObject("windowsConfiguration", SystemProxySerializer::new, bean::getWindowsConfiguration, bean::setWindowsConfiguration);
        builder.bindObject("macOSXConfiguration", SystemProxySerializer::new, bean::getMacOSXConfiguration, bean::setMacOSXConfiguration);
        builder.bindObject("mozillaFirefoxConfiguration", SystemProxySerializer::new, bean::getMozillaFirefoxConfiguration, bean::setMozillaFirefoxConfiguration);
    }

    @Override
    public final Object newInstance() {
        return new ProxyConfiguration();
    }
}
