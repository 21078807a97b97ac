/*
 * Handles one "entry" element of a map whose values are objects. setAttribute resets the key and
 * value. The first accepted child is the key, and once a key is set, any child other than "null"
 * is read as a value object: a fresh instance whose field handlers the value codec registers.
 * writeValue stores the converted value under the key in the map handler's pendingMap. Writing
 * through this handler is not supported, so getValue and writeElement throw.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.impl.ContentBuilder;

import org.eclipse.jdt.annotation.Nullable;

final class MapEntryElement extends ElementBase {
    private Object key;
    private Object value;
    private MapHandler schema;

    public MapEntryElement(MapHandler mapHandler, SerializationOptions options) {
        super("entry", options);
        this.schema = mapHandler;
    }

    @Override
    public final @Nullable Object getValue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setAttribute(String elementName, SerializationContext registry) {
        // Resetting here means nothing from a previous entry carries over if the instance is
        // reused.
        this.key = null;
        this.value = null;
    }

    @Override
    public final ElementHandler addChild(String elementName, SerializationContext registry) throws SerializationException {
        // Whether key is still null decides the phase. A "null" child in the key phase returns a
        // NullElement without setting the key, so the next child is still treated as the key.
        if (this.key == null)
            if ("null".equals(elementName))
                return new NullElement(this.schema.deriveContext(this.context));
            else if (!elementName.equals(schema.keyName))
                throw new SerializationException("Unexpected element for key in object map. Expected \"" + this.schema.keyName + "\" saw \"" + elementName + "\"");
            else
                return new PrimitiveHandler<>(elementName, this.schema.keyCodec, null, this::setKey, this.schema.deriveContext(this.context));
        else if ("null".equals(elementName))
            return new NullElement(this.schema.deriveContext(this.context));
        else {
            // Once the key is read, any other element is the entry's value object.
            this.value = this.schema.valueCodec.newInstance();
            // Collects the value's field handlers, which the returned NestedElement resolves
            // children against.
            ContentBuilder children = new ContentBuilder(registry);
            // Register the handlers for the value's fields
            this.schema.valueCodec.readFields(children, elementName, this.value, registry);
            return new NestedElement(children, this.schema.deriveContext(this.context));
        }
    }

    @Override
    public final void writeValue(String elementName, Object elementValue, SerializationContext registry) {
        // If no value object was opened, for instance only a "null" child came, null is stored.
        // Otherwise valueCodec.toValue converts the built state.
        this.schema.pendingMap.put(key, this.value != null ? this.schema.valueCodec.toValue(this.value) : null);
    }

    @Override
    public final void writeElement(String elementName, ConfigurableSettings settings, SerializationContext registry) {
        throw new UnsupportedOperationException();
    }

    private void setKey(Object key) {
        this.key = key;
    }
}
