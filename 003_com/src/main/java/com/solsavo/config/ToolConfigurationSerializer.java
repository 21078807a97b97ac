/*
 * Binds the configs map of a ToolConfiguration as a map property with String keys and
 * ConfigInitializer values, and uses HashMap to create new maps.
 */
package com.solsavo.config;

import java.util.HashMap;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class ToolConfigurationSerializer implements ConfigurableSupport {
	public ToolConfigurationSerializer() {
	}

	@Override
	public final void configure(final @NonNull PropertyBinder propertyBinder, final @NonNull String name, final @NonNull Object value,
			final @NonNull SerializationContext serializerRegistry) {
		final ToolConfiguration instance = (ToolConfiguration) value;

		// The null argument and the one-element class array are passed to bindMapTypes unchanged,
		// and HashMap::new is the factory for the map.
		propertyBinder.bindMapTypes("configs", String.class, null, new Class[] { ConfigInitializer.class }, HashMap::new, instance::getConfigs,
				instance::setConfigs);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new ToolConfiguration();
	}
}
