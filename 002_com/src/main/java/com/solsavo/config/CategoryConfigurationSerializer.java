/*
 * Binds a CategoryConfiguration's categories list to its serialized form, with each element
 * handled by a new CategorySerializer. create supplies an empty CategoryConfiguration to fill when
 * reading.
 */
package com.solsavo.config;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.ConfigurableSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class CategoryConfigurationSerializer implements ConfigurableSerializer {

    @Override
    public void configure(@NonNull final PropertyBinder sink,
                          @NonNull final String identifier,
                          @NonNull final Object object,
                          @NonNull final SerializationContext context) {
        // Anything other than a CategoryConfiguration fails here with ClassCastException.
        final CategoryConfiguration c = (CategoryConfiguration) object;
        sink.collection(
                "categories",
                CategorySerializer::new,
                c::getCategories,
                c::setCategories);
    }

    @NonNull
    @Override
    public Object create() {
        return new CategoryConfiguration();
    }

}
