/*
 * Reads one map entry for its owning MapHandler, which hands this same instance out for every
 * entry. The first non-null child becomes the key through a PrimitiveHandler built on the owner's
 * key converter. The next child is read into a fresh value model through a RegistryHandler. On
 * end, the key and the converted model are stored in the owner's shared map. Writing and getValue
 * are unsupported because MapHandler writes its entries itself.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.builder.SerializationBuilder;

import org.eclipse.jdt.annotation.Nullable;

final class MapEntryHandler extends Node2 {

	private MapHandler owner;
	private Object key;
	private Object value;

	public MapEntryHandler(final MapHandler owner, final Options options) {
		super("entry", options);
		this.owner = owner;
	}

	@Override
	public final @Nullable Object getValue() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void start(final String name, final SerializationContext context) {
		// The key and value are reset, which means the next child is read as the key again.
		this.key = null;
		this.value = null;
	}

	@Override
	public final ElementHandler startChild(
			final String name,
			final SerializationContext context) throws SerializationException {
		// A null key means no key has been read yet for this entry, so the child must be either
		// the owner's key element or a null marker.
		if (this.key == null) {
			if ("null".equals(name)) {
				return new NullNode(MapHandler.copyOptions(this.options));
			} else if (name.equals(this.owner.keyName)) {
				// The key arrives through setKey only when this primitive element ends, so until
				// then children are still treated as key candidates.
				return new PrimitiveHandler<>(
						name,
						this.owner.keyType,
						null,
						this::setKey,
						MapHandler.copyOptions(this.options));
			} else {
				throw new SerializationException("Unexpected element for key in object map. Expected \"" + this.owner.keyName + "\" saw \"" + name + "\"");
			}
		} else {
			if ("null".equals(name)) {
				this.owner.map.put(this.key, null);
				return new NullNode(MapHandler.copyOptions(this.options));
			} else {
				// The model is kept in a field so that end can turn it into the stored value once
				// all of its nested elements have been read.
				this.value = this.owner.valueNode.createModel();
				final SerializationBuilder builder = new SerializationBuilder(context);
				this.owner.valueNode.bindReader(builder, name, this.value, context);
				return new RegistryHandler(builder, MapHandler.copyOptions(this.options));
			}
		}
	}

	@Override
	public final void end(
			final String name,
			final @Nullable Object value,
			final SerializationContext context) {
		// Runs after both children, pairing the key set through setKey with the model filled by
		// the bound reader.
		this.owner.map.put(this.key, this.owner.valueNode.toValue(this.value));
	}

	@Override
	public final void write(
			final String name,
			final ElementWriter writer,
			final SerializationContext context) {
		throw new UnsupportedOperationException();
	}

	private void setKey(final Object key) {
		this.key = key;
	}

}
