/*
 * Writes and reads a ProtobufDescriptorFile under the tag "descriptor". configure binds its name
 * as a String and its descriptor content as bytes, and create returns an empty instance to fill.
 */
package com.solsavo.config;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class ProtobufDescriptorSerializer
        implements TagSerializer {

    @Override
    public final @NonNull String getTag() {
        return "descriptor";
    }

    @Override
    public final void configure(
            final @NonNull PropertyBinder node,
            final @NonNull String nodeName,
            final @NonNull Object instance,
            final @NonNull SerializationContext context
    ) {
        // The cast throws ClassCastException unless the instance is a ProtobufDescriptorFile.
        final ProtobufDescriptorFile object = (ProtobufDescriptorFile) instance;
        node.typedProperty(
                "name",
                String.class,
                object::getName,
                object::setName);
        // The descriptor is a byte value, so it goes through bytesProperty instead of the string
        // binding used for name. Its key "desc" differs from the accessor name.
        node.bytesProperty(
                "desc",
                object::getDescriptor,
                object::setDescriptor);
    }

    @Override
    public final @NonNull Object create() {
        return new ProtobufDescriptorFile();
    }

}
