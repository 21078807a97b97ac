/*
 * Serializes a remote-control user's username and password under the type name
 * "remoteControlUser". It makes new RemoteControlUser instances to read into.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class RemoteControlUserSerializer implements NamedSerializer
{

    
    @Override
    public final void configure(final @NonNull PropertyBinder builder, final @NonNull String name, final @NonNull Object target, final @NonNull SerializationContext context)
    {
        final RemoteControlUser bean = (RemoteControlUser) target;
        // Both credentials are bound as named String values.
        builder.bindNamed("username", String.class, bean::getUsername, bean::setUsername);
        builder.bindNamed("password", String.class, bean::getPassword, bean::setPassword);
    }
    
    @Override
    public final @NonNull Object newInstance()
    {
        return new RemoteControlUser();
    }
    
    /**
     * Returned for this serializer as a fixed string. A different string would give the type a new
     * name.
     */
    @Override
    public final @NonNull String typeName()
    {
        return "remoteControlUser";
    }
    
}
