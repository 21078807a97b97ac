/*
 * Stores a traffic Category under the type name "category". configure binds the enabled flag, then
 * the color and location as nested objects, then the list of conditions. ColorSerializer handles
 * the color, LocationSerializer the location, and CategoryConditionSerializer each condition in
 * the list.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.solsavo.config.serialization.LocationSerializer;
import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.objects.awt.ColorSerializer;

public final class TrafficCategorySerializer implements NamedSerializer {
    public TrafficCategorySerializer() {}

    @Override
    public final @NonNull String typeName() {
        // This name identifies the serializer as a named type, so changing it would stop stored
        // categories from matching it.
        return "category";
    }

    @Override
    public final @NonNull Object newInstance() {
        return new Category();
    }

    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object object, @NonNull SerializationContext context) {
        Category category = (Category) object;
        binder.bindBoolean("enabled", category::isEnabled, category::setEnabled);
        binder.bindObject("color", ColorSerializer::new, category::getColor, category::setColor);
        binder.bindObject("location", LocationSerializer::new, category::getLocation, category::setLocation);
        // The conditions are read and written as a list, and each element goes through its own
        // CategoryConditionSerializer.
        binder.bindObjectList("conditions", CategoryConditionSerializer::new, category::getConditions, category::setConditions);
    }
}
