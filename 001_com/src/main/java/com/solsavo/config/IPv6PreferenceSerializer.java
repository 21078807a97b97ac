/*
 * Binds the single preference flag of IPv6Settings, and create supplies a fresh IPv6Settings to
 * fill.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;

import org.eclipse.jdt.annotation.NonNull;

public final class IPv6PreferenceSerializer
        implements ConfigurableSerializer {

    @Override
    public final void configure(
            final @NonNull PropertyBinder node,
            final @NonNull String nodeName,
            final @NonNull Object instance,
            final @NonNull SerializationContext context
    ) {
        // The cast fails with ClassCastException unless the instance is an IPv6Settings.
        final IPv6Settings object = (IPv6Settings) instance;
        // The key "preferIPv6addresses" has a lowercase "a", unlike the accessors. The string is
        // what names the property.
        node.property(
                "preferIPv6addresses",
                object::isPreferIPv6Addresses,
                object::setPreferIPv6Addresses);
    }

    @Override
    public final @NonNull Object create() {
        return new IPv6Settings();
    }

}
