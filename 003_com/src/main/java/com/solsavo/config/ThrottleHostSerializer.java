/*
 * Serializes a ThrottleHost as a nested location plus an enabled flag, under the type name
 * "throttleHost". It makes new ThrottleHost instances to read into.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class ThrottleHostSerializer implements NamedSerializer {
	
	
	@Override
	public final void configure(final @NonNull PropertyBinder builder, final @NonNull String name, final @NonNull Object target, final @NonNull SerializationContext context) {
		final ThrottleHost bean = (ThrottleHost) target;
		// The location is handed to a new LocationSerializer from the serialization package, while
		// enabled is a plain boolean.
		builder.bindObject("location", com.solsavo.config.serialization.LocationSerializer::new, bean::getLocation, bean::setLocation);
		builder.bindBoolean("enabled", bean::isEnabled, bean::setEnabled);
	}
	
	@Override
	public final @NonNull Object newInstance() {
		return new ThrottleHost();
	}
	
	/**
	 * Returns the fixed type name "throttleHost" as a constant.
	 */
	@Override
	public final @NonNull String typeName() {
		return "throttleHost";
	}
	
}
