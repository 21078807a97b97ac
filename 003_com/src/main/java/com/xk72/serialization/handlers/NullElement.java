/*
 * Handles a "null" element, which has no children and no value of its own, and records in flag
 * whether it marks a real null. setAttribute sets flag to true and writeValue may change it from
 * "true"/"false" text. Owners such as ObjectElement read isFlag after the element ends.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class NullElement extends ElementBase {
    /**
     * False until setAttribute runs.
     */
    private boolean flag;

    public NullElement(SerializationOptions options) {
        this("null", options);
    }

    private NullElement(String elementName, SerializationOptions options) {
        super(elementName, options);
    }

    @Override
    public final @Nullable Object getValue() {
        return null;
    }

    @Override
    public final void setAttribute(String elementName, SerializationContext registry) {
        flag = true;
    }

    @Override
    public final ElementHandler addChild(String elementName, SerializationContext registry) {
        throw new IllegalStateException("No nested in null");
    }

    @Override
    public final void writeValue(String elementName, Object elementValue, SerializationContext registry) throws SerializationException {
        // "true" sets the flag, "false" clears it, and null or whitespace-only text leaves it
        // unchanged. Anything else throws, including a non-String or " true " with surrounding
        // spaces, since that is not an exact match and is not blank.
        if ("true".equals(elementValue))
            this.flag = true;
        else if ("false".equals(elementValue))
            this.flag = false;
        else if (elementValue instanceof String) {
            if (!((String) elementValue).trim().isEmpty())
                throw new SerializationException("Found unexpected content in null element: " + elementValue);
        } else if (elementValue != null)
            throw new SerializationException("Found unexpected content in null element: " + elementValue);
    }

    /**
     * Write this element out
     */
    @Override
    public final void writeElement(String elementName, ConfigurableSettings settings, SerializationContext registry) {
        // Writing emits only settings.clear().
        settings.clear();
    }

    public final boolean isFlag() {
        return flag;
    }
}
