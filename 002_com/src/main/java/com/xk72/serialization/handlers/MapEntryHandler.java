/*
 * Reads one entry of a map of primitive keys and values and puts it into the spec's target. The
 * key element must come before the value element, or a SerializationException is raised. Values
 * arrive through the setKey and setValue callbacks, and endValue stores the pair. The handler only
 * reads, so getValue and writeValue throw.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.Handler;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.Writer2;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

final class MapEntryHandler extends NamedHandler {
	private PrimitiveMapSpec mapOptions;
	private Object key;
	private Object value;

	public MapEntryHandler(PrimitiveMapSpec options, SerializationOptions entryOptions) {
		super("entry", entryOptions);
		this.mapOptions = Objects.requireNonNull(options);
	}

	@Override public final @Nullable Object getValue() {
		throw new UnsupportedOperationException();
	}

	@Override public final void startValue(String name, ReadContext readContext) {
		// Clears any key and value left from an earlier entry.
		this.key = null;
		this.value = null;
	}

	@Override public final Handler handleNested(String name, ReadContext readContext) throws SerializationException {
		if (key == null) {
			// A "null" key element leaves key null, so the next child is still checked against the
			// key name.
			if ("null".equals(name))
				return new ActionOwner(PrimitiveMapSpec.childOptions(options));
			else if (name.equals(mapOptions.keyName))
				return new PrimitiveValueHandler<>(name, mapOptions.keyCodec, null, this::setKey, PrimitiveMapSpec.childOptions(options));
			else
				throw new SerializationException("Unexpected element for key in primitive map. Expected \"" + mapOptions.keyName + "\" saw \"" + name + "\"");
		} else {
			if ("null".equals(name)) {
				// A null value is stored at once. endValue later puts the same key with the value
				// field, which stays null unless a value element followed.
				this.mapOptions.target.put(this.key, null);
				return new ActionOwner(PrimitiveMapSpec.childOptions(options));
			} else if (name.equals(mapOptions.valueName)) {
				return new PrimitiveValueHandler<>(name, mapOptions.valueCodec, null, this::setValue, PrimitiveMapSpec.childOptions(options));
			} else {
				throw new SerializationException("Unexpected element for value in primitive map. Expected \"" + mapOptions.valueName + "\" saw \"" + name + "\"");
			}
		}
	}

	@Override public final void endValue(String name, Object value, ReadContext readContext) {
		// If no value element arrived, the key maps to null here.
		mapOptions.target.put(this.key, this.value);
	}

	@Override public final void writeValue(String name, Writer2 writer, ReadContext readContext) {
		throw new UnsupportedOperationException();
	}

	private void setKey(Object entryKey) {
		this.key = entryKey;
	}

	private void setValue(Object entryValue) {
		this.value = entryValue;
	}

}
