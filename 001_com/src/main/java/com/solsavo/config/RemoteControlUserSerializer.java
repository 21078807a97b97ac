/*
 * Writes and reads a RemoteControlUser under the tag "remoteControlUser". It binds username and
 * password as String values, and create returns a user with both fields null for the node to fill.
 */
package com.solsavo.config;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class RemoteControlUserSerializer
        implements TagSerializer {

    @Override
    public final @NonNull String getTag() {
        return "remoteControlUser";
    }

    @Override
    public final void configure(
            final @NonNull SerializationNode node,
            final @NonNull String nodeName,
            final @NonNull Object instance,
            final @NonNull SerializationContext context
    ) {
        // The cast throws ClassCastException unless the instance is a RemoteControlUser.
        final RemoteControlUser object = (RemoteControlUser) instance;
        // Both fields pass String.class as the value type, and each is read and written only
        // through its Lombok getter and setter.
        node.typedProperty(
                "username",
                String.class,
                object::getUsername,
                object::setUsername);
        node.typedProperty(
                "password",
                String.class,
                object::getPassword,
                object::setPassword);
    }

    @Override
    public final @NonNull Object create() {
        return new RemoteControlUser();
    }

}
