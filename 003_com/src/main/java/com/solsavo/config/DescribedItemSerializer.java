/*
 * Binds a DescriptorFile under the type name "descriptor": its name is a String property and its
 * descriptor is a byte property.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class DescribedItemSerializer implements NamedSerializer {
	@Override
	public final @NonNull String typeName() {
		return "descriptor";
	}

	public DescribedItemSerializer() {
	}

	@Override
	public final void configure(final @NonNull PropertyBinder propertyBinder, final @NonNull String name, final @NonNull Object value,
			final @NonNull SerializationContext serializerRegistry) {
		final DescriptorFile instance = (DescriptorFile) value;

		PropertyBinder pb = propertyBinder;

		propertyBinder.bindNamed("name", String.class, instance::getName, instance::setName);
		// The descriptor is bound with bindBytes rather than bindNamed, so it is handled as raw
		// bytes, under the key "desc" instead of the accessor's name.
		pb.bindBytes("desc", instance::getDescriptor, instance::setDescriptor);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new DescriptorFile();
	}
}
