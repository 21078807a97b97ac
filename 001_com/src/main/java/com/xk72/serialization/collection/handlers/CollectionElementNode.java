/*
 * Reads one element of a collection: element handling runs through RegistryHandler, and when the
 * element ends the stored item is converted by the owning CollectionObjectHandler's handler and
 * added to the collection.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.HandlerRegistry;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;

import java.util.Collection;

final class CollectionElementNode extends RegistryHandler
{
	private Collection collection;
	private Object item;
	private CollectionObjectHandler serializer;

	CollectionElementNode(CollectionObjectHandler serializer, HandlerRegistry parent, Options options, Collection collection, Object item)
	{
		super(parent, options);
		this.serializer = serializer;
		this.collection = collection;
		this.item = item;
	}

	@Override
	public final void endElement(String namespace, Object value, SerializationContext serializer)
	{
		super.endElement(namespace, value, serializer);
		// this.serializer is the owning CollectionObjectHandler, not the SerializationContext
		// parameter of the same name.
		this.collection.add(this.serializer.handler.fromInput(this.item));
	}
}
