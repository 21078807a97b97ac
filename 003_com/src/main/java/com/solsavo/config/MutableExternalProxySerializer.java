/*
 * Binds a MutableExternalProxyConfigurationImpl's settings to stored keys under the type name
 * returned by typeName. configure covers two flags, the host, port, domain and username, and the
 * password, which is bound only in its encrypted form. newInstance returns the same implementation
 * class that configure casts to.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class MutableExternalProxySerializer implements NamedSerializer {
    @Override @NonNull
    public final String typeName() {
        return "mutableExternalProxyConfiguration";
    }

    @Override
    public final void configure(@NonNull final PropertyBinder binder, @NonNull final String type, @NonNull final Object instance, @NonNull final SerializationContext registry) {
        // Any other implementation of the interface fails here with ClassCastException.
        final var config = (MutableExternalProxyConfigurationImpl) instance;

        // Both flags go through bindBoolean with the configuration's is and set accessors.
        binder.bindBoolean("active", config::isActive, config::setActive);
        binder.bindBoolean("requiresAuthentication", config::isRequiresAuthentication, config::setRequiresAuthentication);

        binder.bindNamed("host", String.class, config::getHost, config::setHost);
        // The port is the only numeric value here, so it is the only one bound with bindInt.
        binder.bindInt("port", config::getPort, config::setPort);
        binder.bindNamed("domain", String.class, config::getDomain, config::setDomain);
        binder.bindNamed("username", String.class, config::getUsername, config::setUsername);
        // No plain password key is bound, so only the encrypted string is stored and read.
        binder.bindNamed("encryptedPassword", String.class, config::getEncryptedPassword, config::setEncryptedPassword);
    }

    @Override @NonNull
    public final Object newInstance() {
        return new MutableExternalProxyConfigurationImpl();
    }
}
