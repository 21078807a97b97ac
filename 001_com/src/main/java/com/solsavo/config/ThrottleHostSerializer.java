/*
 * Binds a ThrottledHost to a node tagged "throttleHost". create makes an empty host, and configure
 * maps the host's location through a LocationSerializer child and its enabled flag as a plain
 * value.
 */
package com.solsavo.config;

import com.solsavo.config.serialization.LocationSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;
import org.eclipse.jdt.annotation.NonNull;

public final class ThrottleHostSerializer implements TagSerializer {
	@Override public final @NonNull String getName() { return "throttleHost"; }
	@Override public final @NonNull Object create() { return new ThrottledHost(); }
	@Override public final void configure(final @NonNull SerializationNode node, final @NonNull String fieldName, final @NonNull Object object,
			final @NonNull SerializationContext ctx) {
		final ThrottledHost h = (ThrottledHost)object;
		// Location is a nested child node rather than a value, so its own fields are handled by
		// LocationSerializer.
		node.child("location",LocationSerializer::new,h::getLocation,h::setLocation);
		// The enabled flag is a plain value. It is read through isEnabled and written through
		// setEnabled.
		node.value("enabled",h::isEnabled,h::setEnabled);
	}
}
