/*
 * Maps the fields of an ExternalProxyConfiguration to named properties for the serialization
 * framework. newInstance supplies an empty configuration, then configure casts the parent to that
 * type and binds a getter and setter pair under each key.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class BypassConfigSerializer implements ConfigurableSupport {
    @Override
    public final void configure(
            @NonNull PropertyBinder propertyBinder,
            @NonNull String key,
            @NonNull Object parent,
            @NonNull SerializationContext context
    ) {
        // The cast throws ClassCastException if the parent was not created as an
        // ExternalProxyConfiguration.
        final ExternalProxyConfiguration item0 = (ExternalProxyConfiguration) parent;
        ExternalProxyConfiguration item = item0;
        // Keys of the configurations map are plain strings, and each value is handled by a
        // MutableExternalProxySerializer.
        propertyBinder.bindHashMapOf("configurations", String.class, MutableExternalProxySerializer::new, item::getConfigurations, item::setConfigurations);
        propertyBinder.bindList("bypassDomains", String.class, item::getBypassDomains, item::setBypassDomains);
        propertyBinder.bindBoolean("enabled", item::isEnabled, item::setEnabled);
        propertyBinder.bindBoolean("alwaysBypassLocalhost", item::isAlwaysBypassLocalhost, item::setAlwaysBypassLocalhost);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new ExternalProxyConfiguration();
    }
}
