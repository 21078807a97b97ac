/*
 * Reads a single "entry" element of a map into the owning MapSerializer2's currentMap. The child
 * read while no key is set is the key, parsed by the map's key converter; a later child is the
 * value, which may be a null marker, a primitive read by a Converter2 from the context, or an
 * object built by an ObjectSerializer and filled through a RegistryHandler. endElement then stores
 * key and value in that shared map. getValue and writeElement are not supported, so the node
 * serves reading only.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.Converter;
import com.xk72.serialization.Converter2;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.ObjectSerializer;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.TypeHandler;
import com.xk72.serialization.builder.SerializationBuilder;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

final class MapEntryNode extends Node2
{


	private Object key;
	private Object value;
	private TypeHandler valueHandler;
	private MapSerializer2<?, ?> typeDef;

	MapEntryNode(final MapSerializer2<?, ?> typeDef, final Options options)
	{
		super("entry", options);
		this.typeDef = typeDef;
	}

	@Override
	public final @Nullable Object getValue()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public final void beginElement(final String namespace, final SerializationContext serializer)
	{
		// Only the key is reset here, so each entry starts by expecting its key element.
		key = null;
	}

	@Override
	public final ElementHandler childElement(final String childName, final SerializationContext serializer) throws SerializationException
	{
		if (key == null)
		{
			if ("null".equals(childName))
				return new NullNode(MapSerializer2.copyOptions(options));
			else if (childName.equals(typeDef.entryName))
				return new PrimitiveHandler<Object>(childName, typeDef.keySerializer, null, this::setKey, MapSerializer2.copyOptions(options));
			else
				throw new SerializationException("Unexpected element for key in map. Expected \"" + typeDef.entryName + "\" saw \"" + childName + "\"");
		}
		else
		{
			if ("null".equals(childName))
			{
				typeDef.currentMap.put(key, null);
				return new NullNode(MapSerializer2.copyOptions(options));
			}
			else
			{
				final Converter2<?> valueSerializer = serializer.getConverter(childName);
				if (valueSerializer != null)
				{
					// A primitive value is accepted only if its converter's type is listed among
					// the map's primitive types.
					if (typeDef.primitiveTypes.contains(valueSerializer.getType()))
					{
						this.valueHandler = valueSerializer;
						return new PrimitiveHandler<Object>(childName, valueSerializer, null, this::setValue, MapSerializer2.copyOptions(options));
					}
					else
						throw new SerializationException("Unexpected primitive element \"" + childName + "\" in map");
				}
				else
				{
					final @Nullable ObjectSerializer handler = serializer.getObjectSerializer(childName);
					
					if (handler != null)
					{
						final Set<Class<?>> handledTypes = handler.getHandledTypes();
						boolean isSupported = false;
						
						for (Class<?> handledType : handledTypes)
						{
							for (Class<?> mapType : typeDef.valueTypes)
							{
								// A handled type passes when some map value type is a supertype of
								// it; a value type of Object.class accepts every handled type.
								if (mapType.isAssignableFrom(handledType))
								{
									isSupported = true;
									break;
								}
							}
						}
						
						if (isSupported)
						{
							this.valueHandler = handler;
							// The new instance is bound to a fresh builder through configure, and
							// the returned RegistryHandler works over that builder for the child's
							// content.
							this.value = handler.newInstance();
							final SerializationBuilder builder = new SerializationBuilder(serializer);
							handler.configure(builder, childName, this.value, serializer);
							return new RegistryHandler(builder, MapSerializer2.copyOptions(options));
						}
						else
							throw new SerializationException("Unexpected object element \"" + childName + "\" in map");
					}
					else
						throw new SerializationException("Cannot deserialize unknown element with name \"" + childName + "\"");
				}
			}
		}
	}

	@Override
	public final void endElement(final String namespace, final Object value, final SerializationContext serializer)
	{
		// A handler that is also a Converter turns the read value into its stored form first;
		// otherwise the value is stored as read.
		if (valueHandler instanceof Converter)
			typeDef.currentMap.put(key, ((Converter) valueHandler).convert(this.value));
		else
			typeDef.currentMap.put(key, this.value);
	}

	@Override
	public final void writeElement(String name, ElementWriter writer, SerializationContext context)
	{
		throw new UnsupportedOperationException();
	}

	private void setKey(final Object key)
	{
		this.key = key;
	}

	private void setValue(final Object value)
	{
		this.value = value;
	}


	
	
}
