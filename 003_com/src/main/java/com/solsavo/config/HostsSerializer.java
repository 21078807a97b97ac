/*
 * Serializes a FocusConfiguration by a single key, "hosts". newInstance supplies a blank
 * configuration, and configure hands the hosts pattern list to
 * LocationPatternConfigurationSerializer as one nested object.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class HostsSerializer implements ConfigurableSupport {
    public HostsSerializer() {}

    @Override
    public final @NonNull Object newInstance() {
        return new FocusConfiguration();
    }

    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object object, @NonNull SerializationContext context) {
        FocusConfiguration focusConfiguration = (FocusConfiguration) object;
        // A stored document without "hosts" leaves whatever hosts list the new instance already
        // holds.
        binder.bindObject("hosts", LocationPatternConfigurationSerializer::new, focusConfiguration::getHosts, focusConfiguration::setHosts);
    }
}
