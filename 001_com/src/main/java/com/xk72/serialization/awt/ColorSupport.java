/*
 * Converts between java.awt.Color and the mutable ColorData holder. On write, the four channels
 * are read straight from a Color through getter-only properties. On read, newInstance supplies an
 * empty ColorData, bindFields wires each channel to its setter, and build turns the filled holder
 * into a Color.
 */
package com.xk72.serialization.awt;

import com.xk72.serialization.Converter;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;

import java.awt.Color;

import org.eclipse.jdt.annotation.NonNull;

public final class ColorSupport implements Converter {

    @Override
    public final @NonNull Object build(@NonNull final Object o) {
        // The cast assumes the object came from newInstance, so any other type throws
        // ClassCastException.
        final ColorData c = (ColorData) o;
        // Channel values outside 0 to 255 make the Color constructor throw
        // IllegalArgumentException.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
    }

    @Override
    public final void bindFields(@NonNull final SerializationNode nodes, @NonNull final String path, @NonNull final Object o, @NonNull final SerializationContext context) {
        final ColorData c = (ColorData) o;

        // Channels absent from the input keep the ColorData defaults, so a missing alpha gives 255
        // and a missing red, green or blue gives 0.
        nodes.addProperty("red", null, c::setRed);
        nodes.addProperty("green", null, c::setGreen);
        nodes.addProperty("blue", null, c::setBlue);
        nodes.addProperty("alpha", null, c::setAlpha);
    }

    @Override
    public final void bindGetters(@NonNull final SerializationNode nodes, @NonNull final String path, @NonNull final Object o, @NonNull final SerializationContext context) {
        // A Color is only read here, so every property gets a getter and no setter.
        final Color c = (Color) o;

        nodes.addProperty("red", c::getRed, null).done();
        nodes.addProperty("green", c::getGreen, null).done();
        nodes.addProperty("blue", c::getBlue, null).done();
        nodes.addProperty("alpha", c::getAlpha, null).done();
    }

    @Override
    public final @NonNull Object newInstance() {
        return new ColorData();
    }

}
