package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.proxy.ExternalProxyConfiguration;
import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializerRegistry;

public final class MutableExternalProxySerializer implements NamedSerializer {
    @Override @NonNull
    public final String typeName() {
        // This is the name this serializer is known by, and stored entries are matched on it, so
        // changing it orphans existing data.
        return "mutableExternalProxyConfiguration";
    }

    @Override
    public final void configure(@NonNull final PropertyBinder binder, @NonNull final String type, @NonNull final Object instance, @NonNull final SerializerRegistry registry) {
        final ExternalProxyConfiguration proxy = (ExternalProxyConfiguration) instance;
        // The second cast narrows to ExternalProxyConfigurationImpl so its setters can be bound.
        // Any other implementation of the interface fails here with ClassCastException.
        final var config = (ExternalProxyConfigurationImpl) proxy;

        binder.bindBoolean("active", proxy::isSecure, config::active);
        binder.bindBoolean("requiresAuthentication", proxy::isWebSocket, config::requiresAuthentication);

        binder.bindNamed("host", String.class, proxy::getScheme, config::setHost);
        binder.bindInt("port", proxy::getPort, config::setPort);
        binder.bindNamed("domain", String.class, proxy::getPath, config::host);
        binder.bindNamed("username", String.class, proxy::getUrl, config::port);
        // Only the encrypted password is bound, so no plain password key is written.
        binder.bindNamed("encryptedPassword", String.class, config::getEncryptedPassword, config::setEncryptedPassword);
    }

    @Override @NonNull
    public final Object newInstance() {
        return new ExternalProxyConfigurationImpl();
    }
}
