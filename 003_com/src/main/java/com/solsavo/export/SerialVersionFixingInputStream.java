/*
 * Deserializes object streams while tolerating serialVersionUID mismatches. For each class
 * descriptor read from the stream, it looks up the local class, and if the stream's UID differs
 * from the local one, it uses reflection to overwrite the descriptor's private suid field with the
 * local value, so ObjectInputStream's later compatibility check passes. A class with no local
 * match, or a descriptor that reflection can't alter, is logged through
 * SerializedSessionImporter's logger and returned unchanged.
 */
package com.solsavo.export;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;

import lombok.SneakyThrows;

public final class SerialVersionFixingInputStream extends ObjectInputStream {
	public SerialVersionFixingInputStream(final InputStream is) throws IOException {
		super(is);
	}

	@Override
	@SneakyThrows
	protected final ObjectStreamClass readClassDescriptor() {
		final ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
		final Class localClass;
		try {
			localClass = Class.forName(resultClassDescriptor.getName());
		} catch (final ClassNotFoundException e) {
			SerializedSessionImporter.log.error("No local class for " + resultClassDescriptor.getName() + ": " + e);
			return resultClassDescriptor;
		}

		// lookup returns null for a class that isn't serializable, and such descriptors are
		// returned as read.
		final ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
		if (localClassDescriptor != null) {
			final long localSUID = localClassDescriptor.getSerialVersionUID();
			final long streamSUID = resultClassDescriptor.getSerialVersionUID();
			if (streamSUID != localSUID) {
				try {
					Field f = resultClassDescriptor.getClass().getDeclaredField("suid");
					f.setAccessible(true);
					f.set(resultClassDescriptor, localSUID);
				} catch (final NoSuchFieldException e) {
					SerializedSessionImporter.log.error("Failed to doctor resultClassDescriptor: " + e);
				} catch (final SecurityException e) {
					SerializedSessionImporter.log.error("Failed to doctor resultClassDescriptor: " + e);
				} catch (final IllegalArgumentException e) {
					SerializedSessionImporter.log.error("Failed to doctor resultClassDescriptor: " + e);
				} catch (final IllegalAccessException e) {
					SerializedSessionImporter.log.error("Failed to doctor resultClassDescriptor: " + e);
				}
			}
		}
		return resultClassDescriptor;
	}
}
