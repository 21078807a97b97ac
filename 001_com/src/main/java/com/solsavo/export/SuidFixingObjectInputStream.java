/*
 * Deserializes objects while making each incoming class descriptor carry the serialVersionUID of
 * the matching local class, so streams whose recorded UID differs can still be read.
 * readClassDescriptor reads the stream descriptor and loads the local class by name. When the two
 * UIDs differ, it writes the local value into the descriptor's private suid field by reflection. A
 * class with no local match is logged, and its descriptor is returned unchanged.
 */
package com.solsavo.export;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;

import lombok.SneakyThrows;

public final class SuidFixingObjectInputStream extends ObjectInputStream {

	public SuidFixingObjectInputStream(final InputStream in)
			throws IOException {
		super(in);
	}

	@Override
	@SneakyThrows
	protected ObjectStreamClass readClassDescriptor() {
		final ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

		Class<?> localClass;
		try {
			localClass = Class.forName(resultClassDescriptor.getName());
		} catch (final ClassNotFoundException e) {
			ExportLog.LOG.error("No local class for " + resultClassDescriptor.getName() + ": " + e);
			return resultClassDescriptor;
		}

		final ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
		if (localClassDescriptor != null) {
			final long localSUID = localClassDescriptor.getSerialVersionUID();
			final long streamSUID = resultClassDescriptor.getSerialVersionUID();
			if (streamSUID != localSUID) {
				// Reflection failures are only logged. The descriptor then keeps the stream UID,
				// and ObjectInputStream's own UID check can still reject the class.
				try {
					final Field f = resultClassDescriptor.getClass().getDeclaredField("suid");
					f.setAccessible(true);
					f.set(resultClassDescriptor, Long.valueOf(localSUID));
				} catch (final NoSuchFieldException e) {
					ExportLog.LOG.error("Failed to doctor resultClassDescriptor: " + e);
				} catch (final SecurityException e) {
					ExportLog.LOG.error("Failed to doctor resultClassDescriptor: " + e);
				} catch (final IllegalArgumentException e) {
					ExportLog.LOG.error("Failed to doctor resultClassDescriptor: " + e);
				} catch (final IllegalAccessException e) {
					ExportLog.LOG.error("Failed to doctor resultClassDescriptor: " + e);
				}
			}
		}

		return resultClassDescriptor;
	}

}
