/*
 * Binds the four geometry values of a WindowBounds (x, y, width and height) as untyped properties
 * for the serialization framework; create supplies a new WindowBounds.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.ConfigurableSerializer;

public final class WindowBoundsSerializer implements ConfigurableSerializer {

    @Override
    public final void configure(@NonNull final PropertyBinder sink, @NonNull final String name, @NonNull final Object o, @NonNull final SerializationContext context) {
        final WindowBounds i = (WindowBounds) o;

        // Each coordinate and dimension is registered by name with its getter and setter and no
        // declared class.
        sink.untypedProperty("x", i::getX, i::setX);
        sink.untypedProperty("y", i::getY, i::setY);
        sink.untypedProperty("width", i::getWidth, i::setWidth);
        sink.untypedProperty("height", i::getHeight, i::setHeight);

    }

    @Override
    public final @NonNull Object create() {
        return new WindowBounds();
    }

}
