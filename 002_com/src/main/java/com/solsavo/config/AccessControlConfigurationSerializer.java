/*
 * Binds the warn flag and the nested ipRanges object of an AccessControlConfiguration to a
 * property binder, and supplies fresh instances of that configuration for the binder to fill.
 */
package com.solsavo.config;

import com.solsavo.lib.IpRanges;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.ConfigurableSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class AccessControlConfigurationSerializer implements ConfigurableSerializer
{
    @Override
    public void configure(final @NonNull PropertyBinder obj, final @NonNull String fieldName, final @NonNull Object instance, final @NonNull SerializationContext readContext)
    {
        final var accessControlConfiguration = (AccessControlConfiguration) instance;
        obj.addProperty("warn", accessControlConfiguration::getWarn, accessControlConfiguration::setWarn);
        // ipRanges is registered as nested, with IpRanges::new as the factory the binder is handed
        // for building that child value.
        obj.addNestedProperty("ipRanges", IpRanges::new, accessControlConfiguration::getIpRanges, accessControlConfiguration::setIpRanges);
    }

    @Override
    public @NonNull Object createInstance()
    {
        return new AccessControlConfiguration();
    }
}
