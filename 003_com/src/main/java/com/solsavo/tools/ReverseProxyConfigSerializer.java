/*
 * Serializer registered under the type name "reverseProxies" for the reverse proxies
 * configuration. configure binds the active flag and the rule list, and each rule in the list gets
 * its own ReverseProxySerializer. newInstance gives an empty configuration for reading to fill.
 */
package com.solsavo.tools;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypedSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class ReverseProxyConfigSerializer implements TypedSerializer {
    @Override
    @NonNull
    public final String typeName() {
        return "reverseProxies";
    }

    @NonNull
    @Override
    public final Class<ReverseProxiesConfiguration> targetClass() {
        return ReverseProxiesConfiguration.class;
    }

    @Override
    public final void configure(@NonNull PropertyBinder b, @NonNull String name, @NonNull Object instance, @NonNull SerializationContext r) {
        ReverseProxiesConfiguration c = (ReverseProxiesConfiguration) instance;

        b.bindBoolean("active", c::isActive, c::setActive);
        // ReverseProxySerializer::new is a factory, so each list element is handled by a new
        // serializer instance.
        b.bindObjectList("reverseProxies", ReverseProxySerializer::new, c::getReverseProxies, c::setReverseProxies);
    }

    @NonNull
    @Override
    public final Object newInstance() {
        return new ReverseProxiesConfiguration();
    }
}
