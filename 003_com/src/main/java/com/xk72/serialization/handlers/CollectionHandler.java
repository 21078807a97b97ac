/*
 * Reads and writes a collection-valued member through a getter and a setter. setAttribute starts a
 * new pending collection, and addChild fills it. For each "null" child, addChild adds a null item.
 * For any other child, it builds an element through the element codec and passes it with the
 * collection to a CollectionItemElement. writeValue then hands the collection to the setter and
 * clears the field, so setAttribute must run before any child arrives. Writing puts each item
 * inside one wrapping element named for the member.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.CollectionFactory;
import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypedSupport;
import com.xk72.serialization.impl.ContentBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class CollectionHandler<@Nullable E, M, C extends Collection<E>> extends ObjectHandler {

  final TypedSupport<E, M> elementCodec;
  private final CollectionFactory<E, C> collectionFactory;
  private final Supplier<@Nullable C> collectionGetter;
  private final Consumer<@Nullable C> collectionSetter;
  private @Nullable C collection;

  public CollectionHandler(String name, TypedSupport<E, M> elementCodec, CollectionFactory<E, C> collectionFactory, Supplier<@Nullable C> collectionGetter, Consumer<@Nullable C> collectionSetter, SerializationOptions options) {
    super(name, options);
    this.elementCodec = elementCodec;
    this.collectionFactory = collectionFactory;
    this.collectionGetter = collectionGetter;
    this.collectionSetter = collectionSetter;
  }

  @Override
  public final @Nullable Object getValue() {
    return this.collectionGetter.get();
  }

  @Override
  public final void setAttribute(String name, SerializationContext registry) {
    // The factory is given an empty list, so each start replaces any earlier pending collection
    // with a new empty one.
    this.collection = this.collectionFactory.apply(Collections.emptyList());
  }

  @Override
  public final ElementHandler addChild(String name, SerializationContext registry) {
    @Nullable Collection items;
    // The pending collection is null before setAttribute and after writeValue, so a child outside
    // that window fails.
    if ((items = this.collection) == null) {
      throw new IllegalStateException("handleNested called before handleStart");
    } else if ("null".equals(name)) {
      // The null item is added at once, and a NullElement is returned to handle the child element
      // itself.
      items.add(null);
      return new NullElement(deriveContext(this.context));
    } else {
      // The element is created empty and its field handlers are registered in the builder before
      // both go to CollectionItemElement.
      Object element = this.elementCodec.newInstance();
      ContentBuilder builder = new ContentBuilder(registry);
      this.elementCodec.readFields(builder, name, (M) element, registry);
      return new CollectionItemElement(this, builder, deriveContext(this.context), items, element);
    }
  }

  @Override
  public final void writeValue(String name, Object content, SerializationContext registry) {
    // Once the setter has the collection, the field is cleared, so a child that arrives without a
    // fresh start fails.
    this.collectionSetter.accept(this.collection);
    this.collection = null;
  }

  @Override
  public final void writeElement(String name, ConfigurableSettings output, SerializationContext registry) throws SerializationException {
    Collection items;
    // A null collection becomes one element marked null, which differs from an empty collection,
    // written as an empty wrapping element.
    if ((items = this.collectionGetter.get()) == null) {
      output.enable(name);
    } else {
      output.lock(name);
      Iterator iterator = items.iterator();

      while (iterator.hasNext()) {
        Object item;
        if ((item = iterator.next()) == null) {
          // A null item becomes an empty "null" element, which addChild reads back as a null item.
          output.clear();
        } else {
          // The codec names each item from its own value, so items of different types can carry
          // different element names.
          String elementName = this.elementCodec.getElementName((E) item);
          (new ObjectElement<E, M>(elementName, this.elementCodec, () -> (E) item, null, deriveContext(this.context)))
            .writeElement(elementName, output, registry);
        }
      }

      // This closes the wrapping element opened by lock before the loop.
      output.lockAll();
    }
  }
}
