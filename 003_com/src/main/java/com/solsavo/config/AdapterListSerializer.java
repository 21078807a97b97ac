/*
 * Binds a holder of item lists for the xk72 property-binding framework. configure casts the value,
 * writes a fixed class tag and then binds the item list, giving ThrottleHostSerializer's
 * constructor as the factory for each element's serializer. newInstance returns a fresh
 * ThrottleHostLegacyAdapter.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class AdapterListSerializer implements ConfigurableSupport {
    public AdapterListSerializer() {
    }

    @Override
    public final void configure(final @NonNull PropertyBinder propertyBinder, final @NonNull String name, final @NonNull Object value,
            final @NonNull SerializationContext serializerRegistry) {
        // value must be an ItemListHolder; any other type fails here with a ClassCastException.
        final ItemListHolder instance = (ItemListHolder) value;

        PropertyBinder rb = propertyBinder;
        // Always writes the constant "listAdapter" under "class". A value read back is discarded.
        propertyBinder.bindNamed("class", String.class, () -> "listAdapter", (s) -> {
            // ignore
        }).setAlwaysSerialize();
        // The list is reached through the holder's getter and setter references, and
        // ThrottleHostSerializer::new is passed as a factory, not as an instance.
        rb.bindObjectList("list", com.solsavo.config.ThrottleHostSerializer::new, instance::getItems, instance::setItems);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new ThrottleHostLegacyAdapter();
    }
}
