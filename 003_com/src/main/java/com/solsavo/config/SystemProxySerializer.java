/*
 * Binds three boolean settings of an IntegrationConfiguration: HTTP use, SOCKS use and enabling at
 * startup.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNullByDefault;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

/**
 * The default non-null annotation covers every parameter and return value here.
 */
@NonNullByDefault
public final class SystemProxySerializer implements ConfigurableSupport {
    @Override
    public final void configure(final PropertyBinder binder, final String type, final Object instance, final SerializationContext registry) {
        // Any other type throws ClassCastException here.
        final var config = (IntegrationConfiguration) instance;

        binder.bindBoolean("useHTTP", config::isUseHTTP, config::setUseHTTP);
        binder.bindBoolean("useSOCKS", config::isUseSOCKS, config::setUseSOCKS);
        binder.bindBoolean("enableAtStartup", config::isEnableAtStartup, config::setEnableAtStartup);
    }

    @Override
    public final Object newInstance() {
        return new IntegrationConfiguration();
    }
}
