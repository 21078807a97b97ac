/*
 * Serializer registered under the type name "portForwarding" for PortForwardingConfiguration.
 * newInstance supplies an empty configuration to fill while reading. configure binds its active
 * flag and its list of forwardings, each element handled by its own ForwardPortSerialization.
 */
package com.solsavo.tools;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypedSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class PortForwardingConfigSerializer implements TypedSerializer {
    @NonNull
    @Override
    public final String typeName() {
        return "portForwarding";
    }

    @NonNull
    @Override
    public final Class<PortForwardingConfiguration> targetClass() {
        return PortForwardingConfiguration.class;
    }

    @Override
    public final void configure(@NonNull final PropertyBinder binder, @NonNull final String name,
                                @NonNull final Object instance, @NonNull final SerializationContext registry) {
        PortForwardingConfiguration c;
        c = (PortForwardingConfiguration) instance;
        // These string keys are the names used in stored settings, so renaming one stops earlier
        // saved values from binding to the property.
        binder.bindBoolean("active", c::isActive, c::setActive);
        binder.bindObjectList("portForwardings", ForwardPortSerialization::new, c::getPortForwardings,
                c::setPortForwardings);
    }

    @NonNull
    @Override
    public final Object newInstance() {
        return new PortForwardingConfiguration();
    }
}
