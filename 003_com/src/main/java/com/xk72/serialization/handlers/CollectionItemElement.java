/*
 * Handles one object item of a collection. Its fields are read through the inherited handler
 * lookup, and once the item's element ends, writeValue converts the item with the schema's
 * elementCodec.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.HandlerLookup;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;

import java.util.Collection;

final class CollectionItemElement extends NestedElement {
    private Collection collection;
    private Object item;
    private CollectionHandler schema;

    CollectionItemElement(CollectionHandler serializedSchemaCodec, HandlerLookup lookup, SerializationOptions options, Collection collection, Object item) {
        super(lookup, options);
        this.collection = collection;
        this.item = item;
        this.schema = serializedSchemaCodec;
    }

    @Override
    public final void writeValue(String elementName, Object elementValue, SerializationContext registry) {
        super.writeValue(elementName, elementValue, registry);
        // Runs after the inherited writeValue, so the converted item is added to the shared
        // collection only after its element has closed.
        this.collection.add(schema.elementCodec.toValue(item));
    }
}
