/*
 * Maps a CategoryConfiguration onto a serialization node. configure binds its categories list, and
 * create supplies an empty CategoryConfiguration for the node to fill.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;

import org.eclipse.jdt.annotation.NonNull;

public final class CategoryConfigurationSerializer
        implements ConfigurableSerializer {

    @Override
    public final void configure(
            final @NonNull SerializationNode node,
            final @NonNull String nodeName,
            final @NonNull Object instance,
            final @NonNull SerializationContext context
    ) {
        // The cast throws ClassCastException for any other type, so the instance passed in must be
        // a CategoryConfiguration.
        final CategoryConfiguration object = (CategoryConfiguration) instance;
        // Each list element gets a new CategorySerializer from the constructor reference, and the
        // whole list is read and set through getCategories and setCategories.
        node.listProperty(
                "categories",
                CategorySerializer::new,
                object::getCategories,
                object::setCategories);
    }

    @Override
    public final @NonNull Object create() {
        return new CategoryConfiguration();
    }

}
