/*
 * Binds RemoteControlConfiguration for the serialisation framework: two boolean flags and a list
 * of users.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Serialiser for remote control config.
 */
public final class RemoteControlSerializer implements ConfigurableSupport {
    @Override
    public final void configure(final @NonNull PropertyBinder binder, final @NonNull String name,
                                final @NonNull Object object, final @NonNull SerializationContext registry) {
        // Any other object type fails here with ClassCastException.
        final RemoteControlConfiguration config = (RemoteControlConfiguration) object;
        binder.bindBoolean("enabled", config::isEnabled, config::setEnabled);
        binder.bindBoolean("allowAnonymous", config::isAllowAnonymous, config::setAllowAnonymous);
        // The whole list goes through getUsers and setUsers, and the constructor reference
        // supplies the serializer for its elements.
        binder.bindObjectList("users", RemoteControlUserSerializer::new, config::getUsers, config::setUsers);
    }

    @Override
    public final @NonNull Object newInstance() {
        // Returns a fresh default configuration for configure to fill.
        return new RemoteControlConfiguration();
    }
}
