/*
 * Binds the two String properties of a RegistrationConfiguration, name and key, through its
 * getters and setters. Unlike the NamedSerializer classes, it declares no type name.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class KeyEntrySerializer implements ConfigurableSupport {
	public KeyEntrySerializer() {
	}

	@Override
	public final void configure(final @NonNull PropertyBinder propertyBinder, final @NonNull String name, final @NonNull Object value,
			final @NonNull SerializationContext serializerRegistry) {
		// value must be a RegistrationConfiguration; any other type fails at this cast.
		final RegistrationConfiguration instance = (RegistrationConfiguration) value;

		PropertyBinder pb = propertyBinder;
		pb.bindNamed("name", String.class, instance::getName, instance::setName);
		pb.bindNamed("key", String.class, instance::getKey, instance::setKey);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new RegistrationConfiguration();
	}
}
