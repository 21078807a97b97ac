/*
 * Stores a Rectangle as four integer keys: x, y, width and height. newInstance returns an all-zero
 * rectangle, and configure binds each key to its getter and setter.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class RectangleSerializer implements ConfigurableSupport {
    public RectangleSerializer() {}

    @Override
    public final @NonNull Object newInstance() {
        return new Rectangle();
    }

    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object object, @NonNull SerializationContext context) {
        Rectangle rectangle = (Rectangle) object;
        // Any key missing from stored data leaves that field at zero, so a stored rectangle with
        // no width reads back as width 0.
        binder.bindInt("x", rectangle::getX, rectangle::setX);
        binder.bindInt("y", rectangle::getY, rectangle::setY);
        binder.bindInt("width", rectangle::getWidth, rectangle::setWidth);
        binder.bindInt("height", rectangle::getHeight, rectangle::setHeight);
    }
}
