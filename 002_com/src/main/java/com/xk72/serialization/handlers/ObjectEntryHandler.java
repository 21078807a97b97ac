/*
 * Reads one entry of a map whose keys are primitives and whose values are codec-described objects,
 * and puts it into the spec's target. The key element must come first. Once a key is set, any
 * child not named "null" is read by the value codec into a fresh container and Context, which a
 * BinaryTransferable then handles. endValue converts the container to the value object and stores
 * the pair. The handler only reads, so getValue and writeValue throw.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.Handler;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.Writer2;
import com.xk72.serialization.binding.Context;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

final class ObjectEntryHandler extends NamedHandler {
	private ObjectMapSpec mapCodec;
	private Object key;
	private Object value;

	public ObjectEntryHandler(ObjectMapSpec mapSpec, SerializationOptions entryOptions) {
		super("entry", entryOptions);
		this.mapCodec = Objects.requireNonNull(mapSpec);
	}

	@Override public final @Nullable Object getValue() {
		throw new UnsupportedOperationException();
	}

	@Override public final void startValue(String name, ReadContext readContext) {
		this.key = null;
		this.value = null;
	}

	@Override public final Handler handleNested(String name, ReadContext readContext) throws SerializationException {
		if (key == null) {
			if ("null".equals(name))
				return new ActionOwner(ObjectMapSpec.childOptions(options));
			else if (name.equals(mapCodec.keyName))
				return new PrimitiveValueHandler<>(name, mapCodec.keyCodec, null, this::setKey, ObjectMapSpec.childOptions(options));
			else
				throw new SerializationException("Unexpected element for key in object map. Expected \"" + mapCodec.keyName + "\" saw \"" + name + "\"");
		} else {
			if ("null".equals(name))
				return new ActionOwner(ObjectMapSpec.childOptions(options));
			// value holds the codec's container, not the finished object, until endValue converts
			// it.
			this.value = mapCodec.valueCodec.createContainer();
			final Context context = new Context(readContext);
			mapCodec.valueCodec.readObject(context, name, value, readContext);
			return new BinaryTransferable(context, ObjectMapSpec.childOptions(options));
		}
	}

	@Override public final void endValue(String name, Object value, ReadContext readContext) {
		// If no value element arrived, for example when the only child was "null", the key maps to
		// null.
		mapCodec.target.put(this.key, this.value != null ? mapCodec.valueCodec.fromContainer(this.value) : null);
	}

	@Override public final void writeValue(String name, Writer2 writer, ReadContext readContext) {
		throw new UnsupportedOperationException();
	}

	private void setKey(Object entryKey) {
		this.key = entryKey;
	}

}
