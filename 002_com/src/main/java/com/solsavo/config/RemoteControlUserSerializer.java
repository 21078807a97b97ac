/*
 * Serializes RemoteControlUser objects under the type name remoteControlUser. create returns a
 * blank user, and configure binds its username and password as String properties through the sink.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.NamedTypeSupport;
import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;

public final class RemoteControlUserSerializer implements NamedTypeSupport {

    @Override
    public final @NonNull String typeName() {
        // The framework associates this string with RemoteControlUser, so changing it renames the
        // type as the framework sees it.
        return "remoteControlUser";
    }

    @Override
    public final void configure(@NonNull final ObjectSink sink, @NonNull final String name, @NonNull final Object o, @NonNull final SerializationContext context) {
        final RemoteControlUser i = (RemoteControlUser) o;

        sink.typedProperty("username", String.class, i::getUsername, i::setUsername);
        sink.typedProperty("password", String.class, i::getPassword, i::setPassword);

    }

    @Override
    public final @NonNull Object create() {
        return new RemoteControlUser();
    }

}
