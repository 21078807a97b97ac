/*
 * Binds the fields of one ReverseProxyRule to stored keys under the element name "reverseProxy".
 * The same bindings are used both for writing a rule out and for reading it back. newInstance
 * supplies a blank rule for configure to fill in.
 */
package com.solsavo.tools;

import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Maps one ReverseProxyRule to stored keys; two keys differ from the property names: sourceAddress
 * holds sourceHost and rewriteRedirects holds transparent.
 */
public final class ReverseProxySerializer implements NamedSerializer {
    @NonNull
    @Override
    public final String typeName() {
        return "reverseProxy";
    }

    @Override
    public final void configure(@NonNull PropertyBinder b, @NonNull String name, @NonNull Object instance, @NonNull SerializationContext r) {
        ReverseProxyRule c = (ReverseProxyRule) instance;
        b.bindInt("sourcePort", c::getSourcePort, c::setSourcePort);
        b.bindInt("destPort", c::getDestPort, c::setDestPort);
        // Host names are bound as nullable strings. A null source address means no specific listen
        // address, which is how the form panel stores an unticked box.
        b.bindNamed("destHost", String.class, c::getDestHost, c::setDestHost);
        b.bindNamed("sourceAddress", String.class, c::getSourceHost, c::setSourceHost);
        b.bindBoolean("rewriteRedirects", c::isTransparent, c::setTransparent);
        b.bindBoolean("preserveHostHeader", c::isPreserveHostHeader, c::setPreserveHostHeader);
        // The enabled flag is stored as well, although the rule form panel never edits it.
        b.bindBoolean("enabled", c::isEnabled, c::setEnabled);
    }

    @NonNull
    @Override
    public final Object newInstance() {
        return new ReverseProxyRule();
    }
}
