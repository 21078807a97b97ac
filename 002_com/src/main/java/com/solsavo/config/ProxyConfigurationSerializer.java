/*
 * Binds the settings of ProxyConfiguration to an object sink so they can be read and written.
 * Simple flags and values go through addProperty, the two listening ports through addIntProperty,
 * and the lists of ports and port ranges through addCollectionProperty. Nested sections go through
 * addObjectProperty, with a factory for each. createInstance supplies a new ProxyConfiguration for
 * those bindings to act on.
 */
package com.solsavo.config;

import com.solsavo.ssl.RootCertificateConfiguration;
import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.TypedSupport;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class ProxyConfigurationSerializer implements TypedSupport
{
    @Override
    public void configure(ObjectSink obj, String fieldName, Object instance, ReadContext cx)
    {
        // The cast fails with ClassCastException for any other type; fieldName and cx are not
        // consulted.
        final var proxyConfig = (ProxyConfiguration) instance;
        obj.addProperty("enableSOCKSProxy", proxyConfig::getEnableSOCKSProxy, proxyConfig::setEnableSOCKSProxy);
        obj.addProperty("dynamicHTTPPort", proxyConfig::getDynamicHTTPPort, proxyConfig::setDynamicHTTPPort);
        obj.addProperty("dynamicSOCKSPort", proxyConfig::getDynamicSOCKSPort, proxyConfig::setDynamicSOCKSPort);
        obj.addProperty("enableSOCKSTransparentHTTPProxying", proxyConfig::getEnableSOCKSTransparentHTTPProxying, proxyConfig::setEnableSOCKSTransparentHTTPProxying);
        obj.addIntProperty("port", proxyConfig::getPort, proxyConfig::setPort);
        obj.addIntProperty("SOCKSPort", proxyConfig::getSOCKSPort, proxyConfig::setSOCKSPort);
        obj.addProperty("decryptSSL", proxyConfig::getDecryptSSL, proxyConfig::setDecryptSSL);
        obj.addProperty("transparentProxy", proxyConfig::getTransparentProxy, proxyConfig::setTransparentProxy);
        obj.addProperty("supportsH2", proxyConfig::getSupportsH2, proxyConfig::setSupportsH2);
        // firefoxProfilePath passes String.class to addTypedProperty, while bypassDomains, below,
        // passes it to addTypedObjectProperty.
        obj.addTypedProperty("firefoxProfilePath", String.class, proxyConfig::getFirefoxProfilePath, proxyConfig::setFirefoxProfilePath);
        obj.addProperty("preferIPv6addresses", proxyConfig::getPreferIPv6addresses, proxyConfig::setPreferIPv6addresses);
        obj.addTypedObjectProperty("bypassDomains", String.class, proxyConfig::getBypassDomains, proxyConfig::setBypassDomains);
        // The SSL include and exclude host lists share the HostFilter::new factory, so a change to
        // that factory affects both keys.
        obj.addObjectProperty("sslLocations", HostFilter::new, proxyConfig::getSslLocations, proxyConfig::setSslLocations);
        obj.addObjectProperty("sslExcludeLocations", HostFilter::new, proxyConfig::getSslExcludeLocations, proxyConfig::setSslExcludeLocations);
        obj.addObjectProperty("sslRootCertificate", RootCertificateConfiguration::new, proxyConfig::getSslRootCertificate, proxyConfig::setSslRootCertificate);
        // The default-ports flag and the explicit port and port-range collections are registered
        // as separate keys, so each one is stored and restored on its own.
        obj.addProperty("defaultSOCKSTransparentHTTPProxyPorts", proxyConfig::getDefaultSOCKSTransparentHTTPProxyPorts, proxyConfig::setDefaultSOCKSTransparentHTTPProxyPorts);
        obj.addCollectionProperty("socksTransparentHTTPProxyPorts", proxyConfig::getSocksTransparentHTTPProxyPorts, proxyConfig::setSocksTransparentHTTPProxyPorts);
        obj.addCollectionProperty("socksTransparentHTTPProxyPortRanges", proxyConfig::getSocksTransparentHTTPProxyPortRanges, proxyConfig::setSocksTransparentHTTPProxyPortRanges);
        // One PlatformConfiguration::new factory serves the Windows, macOS and Firefox sections;
        // they differ only in key and accessor pair.
        obj.addObjectProperty("windowsConfiguration", PlatformConfiguration::new, proxyConfig::getWindowsConfiguration, proxyConfig::setWindowsConfiguration);
        obj.addObjectProperty("macOSXConfiguration", PlatformConfiguration::new, proxyConfig::getMacOSXConfiguration, proxyConfig::setMacOSXConfiguration);
        obj.addObjectProperty("mozillaFirefoxConfiguration", PlatformConfiguration::new, proxyConfig::getMozillaFirefoxConfiguration, proxyConfig::setMozillaFirefoxConfiguration);
    }

    @Override
    public Object createInstance()
    {
        return new ProxyConfiguration();
    }
}
