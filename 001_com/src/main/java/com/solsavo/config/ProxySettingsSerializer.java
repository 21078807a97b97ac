/*
 * Binds three switches of an IntegrationConfiguration (useHTTP, useSOCKS and enableAtStartup) to a
 * serialization node, and creates an empty IntegrationConfiguration to fill. @NonNullByDefault
 * makes every parameter and create's result non-null without marking each one.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class ProxySettingsSerializer
        implements ConfigurableSerializer {

    @Override
    public final void configure(
            final PropertyBinder node,
            final String nodeName,
            final Object instance,
            final SerializationContext context
    ) {
        // Any instance that is not an IntegrationConfiguration makes this cast throw
        // ClassCastException.
        final IntegrationConfiguration object = (IntegrationConfiguration) instance;
        // The keys use uppercase HTTP and SOCKS while the accessors say Http and Socks. The string
        // literal is the property name.
        node.property(
                "useHTTP",
                object::getUseHttp,
                object::setUseHttp);
        node.property(
                "useSOCKS",
                object::getUseSocks,
                object::setUseSocks);
        node.property(
                "enableAtStartup",
                object::getEnableAtStartup,
                object::setEnableAtStartup);
    }

    @Override
    public final Object create() {
        return new IntegrationConfiguration();
    }

}
