/*
 * Maps a forwarded-port entry to and from named properties by binding each key to a getter and
 * setter pair on the same ProxyServerAddress target, while newInstance supplies a fresh target to
 * read into.
 */
package com.solsavo.tools;

import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class ForwardPortSerialization implements NamedSerializer {
    @Override
    public final @NonNull String typeName() {
        return "forwardPort";
    }

    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object target, @NonNull SerializationContext context) {
        ProxyServerAddress address = (ProxyServerAddress)target;
        binder.bindInt("sourcePort", address::getPort, address::setPort);
        binder.bindInt("endPort", address::getEndPort, address::setEndPort);
        // The serialized keys do not follow the property names: "destPort" is held in the weight
        // property, "destHost" in the label and "sourceAddress" in the host, so renaming either
        // side changes what is read back.
        binder.bindInt("destPort", address::getWeight, address::setWeight);
        binder.bindNamed("destHost", String.class, address::getLabel, address::setLabel);
        binder.bindNamed("sourceAddress", String.class, address::getHost, address::setHost);
        binder.bindNamed("type", String.class, address::getProtocol, address::setProtocol);
        binder.bindBoolean("enabled", address::isEnabled, address::setEnabled);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new ProxyServerAddress();
    }
}
