/*
 * Reads one map entry during deserialization. The first child element becomes the key and the next
 * becomes the value. Each is parsed by a PrimitiveHandler of the owner's key or value type, which
 * hands its result back through the setKey or setValue callback. start must run before the
 * children so the key is cleared, and end stores the pair in the owner's map. getValue and write
 * are not supported; output is produced by the owning serializer.
 */
package com.xk72.serialization.collection.handlers;

import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ElementWriter;
import com.xk72.serialization.Options;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationException;

import org.eclipse.jdt.annotation.Nullable;

final class MapEntryHandler2 extends Node2 {
	private Object key;
	private Object value;
	private MapSerializer owner;
	
	public MapEntryHandler2(MapSerializer owner, Options options) {
		super("entry", options);
		this.owner = owner;
	}
	
	@Override
	public final @Nullable Object getValue() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final void start(String entryName, SerializationContext context) {
		this.key = null;
	}
	
	@Override
	public final ElementHandler startChild(String entryChildName, SerializationContext context) throws SerializationException {
		// A null key means no key has been parsed yet in this entry, so this child is read as the
		// key.
		if (this.key == null) {
			if ("null".equals(entryChildName)) {
				return new NullNode(copyOptions(options));
			}
			else if (!entryChildName.equals(this.owner.keyName)) {
				throw new SerializationException("Unexpected element for key in primitive map. Expected \"" + this.owner.keyName +
					"\" saw \"" + entryChildName + "\"");
			}
			return new PrimitiveHandler<Object>(
				entryChildName, this.owner.keyType, null, this::setKey, copyOptions(options));
		}
		else {
			// An explicit null element for the value puts the key into the map with a null value
			// right away.
			if ("null".equals(entryChildName)) {
				this.owner.map.put(this.key, null);
				return new NullNode(copyOptions(options));
			}
			else if (!entryChildName.equals(this.owner.valueName)) {
				throw new SerializationException("Unexpected element for value in primitive map. Expected \"" + this.owner.valueName +
					"\" saw \"" + entryChildName + "\"");
			}
			return new PrimitiveHandler<Object>(
				entryChildName, this.owner.valueType, null, this::setValue, copyOptions(options));
		}
	}
	
	@Override
	public final void end(String entryName, Object entryValue, SerializationContext context) {
		// Runs after the entry's children, by which time the child handlers have delivered key and
		// value through the callbacks.
		this.owner.map.put(this.key, this.value);
	}
	
	@Override
	public final void write(String name, ElementWriter writer, SerializationContext context) {
		throw new UnsupportedOperationException();
	}
	
	private void setKey(Object key) {
		this.key = key;
	}
	
	private void setValue(Object value) {
		this.value = value;
	}
}
