/*
 * Reads and writes a collection of simple values as a sequence of item elements. On a read,
 * setAttribute starts a new empty collection from the factory. Each addChild then returns a
 * handler that appends one item, or appends null for a "null" element, and writeValue hands the
 * finished collection to the consumer. setAttribute must therefore run before addChild and
 * writeValue. On a write, writeElement takes the collection from the supplier and emits one item
 * per entry between settings.lock and settings.lockAll.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.CollectionFactory;
import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypeSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class CollectionElement<E, C extends Collection<E>> extends ObjectHandler{
    /**
     * Gives the element name every item must carry and converts each item on write; its type's
     * name appears in the error messages.
     */
    private final @NonNull TypeSupport<E> itemSerializer;
    private final @NonNull CollectionFactory<E, C> itemElement;
    private final @NonNull Supplier<C> collectionSupplier;
    private final @NonNull Consumer<C> collectionConsumer;

    /**
     * Collection being filled during a read; null before setAttribute and again after writeValue.
     */
    private @Nullable C collection;
    /**
     * Element name each item child must match; set both in setAttribute and in writeElement, so
     * writing does not depend on a prior read.
     */
    private @Nullable String itemName;


    public CollectionElement(@NonNull String elementName, @NonNull TypeSupport<E> itemSerializer, @NonNull CollectionFactory<E, C> itemDeriver, @Nullable Supplier<C> collectionSupplier, @Nullable Consumer<C> collectionConsumer, @NonNull SerializationOptions options) {
        super(elementName, options);
        this.itemSerializer = itemSerializer;
        this.itemElement = itemDeriver;

        // A null supplier or consumer is replaced by the base class's rejectGet/rejectSet, so
        // getValue and writeValue always have something to call.
        this.collectionSupplier = collectionSupplier != null ? collectionSupplier : this::rejectGet;
        this.collectionConsumer = collectionConsumer != null ? collectionConsumer : this::rejectSet;
    }

    @Override
    public final @Nullable Object getValue() {
        return this.collectionSupplier.get();
    }

    /**
     * An object is being built.
     */
    @Override
    public final void setAttribute(@NonNull String elementName, @NonNull SerializationContext registry) {
        this.itemName = this.itemSerializer.getName();
        // The factory is given an empty list, so each read starts from an empty collection rather
        // than from the supplier's current value.
        this.collection = this.itemElement.apply(Collections.emptyList());
    }

    @Override
    public final @NonNull ElementHandler addChild(@NonNull String elementName, @NonNull SerializationContext registry) throws SerializationException {
        // "null" is checked before the item name. If the options demand non-null contents, it is
        // rejected. Otherwise the null is appended and a NullElement takes the element's body. Any
        // other name must equal itemName: with items named "string", a child "int" throws.
        if ("null".equals(elementName))
            if (context.isContainsNonNull())
                throw new SerializationException("Cannot deserialize a null value into non-null collection of " + this.itemSerializer.getType().getName());
            else {
                // The null is appended when the child opens, so it keeps its position among the
                // items that follow.
                this.collection.add(null);
                return new NullElement(deriveContext(context));
            }
        else if (!elementName.equals(itemName))
            throw new SerializationException("Unexpected element \"" + elementName + "\" in primitive collection of " + this.itemSerializer.getType().getName());
        else
            return new PrimitiveHandler<>(elementName, this.itemSerializer, null, this.collection::add, deriveContext(context));
    }


    @Override
    public final void writeValue(@NonNull String elementName, @Nullable Object elementValue, @NonNull SerializationContext registry) {
        // The collection is handed over and then dropped, so the next read has to begin again with
        // setAttribute.
        this.collectionConsumer.accept(this.collection);
        this.collection = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void writeElement(@NonNull String elementName, @NonNull ConfigurableSettings settings, @NonNull SerializationContext registry) throws SerializationException {
        Collection collection;
        // A null collection produces settings.enable(elementName) in place of any items.
        if ((collection = this.collectionSupplier.get()) == null)
            settings.enable(elementName);
        else {
            Set<@NonNull Class<?>> customTypes = settings.supportedTypes();

            Object item;

            this.itemName = this.itemSerializer.getName();
            // The items are bracketed by lock/lockAll. Each non-null item is converted by
            // itemSerializer.write and set under itemName, and a null item calls settings.clear()
            // instead. For example, [1, null, 2] gives set, clear, set.
            settings.lock(elementName);
            for (Object item0 : collection)
                if ((item = item0) != null) {
                    Object itemElementValue = this.itemSerializer.write((E) item, customTypes);
                    settings.set(this.itemName, itemElementValue);
                } else
                    settings.clear();
            settings.lockAll();
        }
    }
}
