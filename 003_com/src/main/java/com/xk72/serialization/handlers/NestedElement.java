/*
 * Routes each child element to the handler a HandlerLookup finds for its name, both when reading
 * (addChild) and when writing (writeElement). It holds no value, ignores attributes and ignores
 * content unless a subclass overrides writeValue.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.HandlerLookup;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Element handler without a value of its own; nested elements are resolved through a handler lookup.
 */
@NonNullByDefault
public class NestedElement implements ElementHandler {
    /**
     * Looked up by name for every child read or written.
     */
    private final HandlerLookup entryElement;
    private final SerializationOptions context;

    public NestedElement(HandlerLookup entryElement, SerializationOptions context) {
        this.entryElement = entryElement;
        this.context = context;
    }

    @Override
    public final @Nullable Object getValue() {
        return null;
    }

    @Override
    public final SerializationOptions getOptions() {
        return context;
    }

    @Override
    public final void setAttribute(String elementName, SerializationContext registry) {
    }

    @Override
    public final ElementHandler addChild(String elementName, SerializationContext registry) throws SerializationException {
        ElementHandler handler;
        // An unknown name while reading is a checked SerializationException.
        if ((handler = this.entryElement.findHandler(elementName)) == null)
            throw new SerializationException("Unsupported nested element \"" + elementName + "\"");
        return handler;
    }

    /**
     * The only non-final method, so subclasses such as CollectionItemElement can act when the
     * element ends.
     */
    @Override
    public void writeValue(String elementName, Object elementValue, SerializationContext registry) {
        // no value content
    }

    /*
     * Write this element out
     */
    @Override
    public final void writeElement(String elementName, ConfigurableSettings settings, SerializationContext registry) throws SerializationException {
        // get the handler for the element name (of the nested element)
        ElementHandler handler;
        // Writing delegates entirely: the handler found for elementName writes itself with the
        // same settings, and an unknown name throws IllegalStateException.
        if ((handler = this.entryElement.findHandler(elementName)) == null)
            throw new IllegalStateException("Unsupported element \"" + elementName + "\"");

        handler.writeElement(elementName, settings, registry);
    }
}
