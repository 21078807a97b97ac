/*
 * Binds a list of throttled hosts. configure writes a fixed "class" value and maps the list's
 * items as repeated children, each handled by ThrottleHostSerializer.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;
import org.eclipse.jdt.annotation.NonNull;

public final class ThrottleListSerializer implements ConfigurableSerializer {
	@Override
	public final @NonNull Object create() {
		return new ThrottleHostLegacyAdapter();
	}
	@Override
	public final void configure(final @NonNull PropertyBinder node, final @NonNull String fieldName, final @NonNull Object object,
			final @NonNull SerializationContext ctx) {
		final ConfigList l = (ConfigList)object;
		// The getter always writes "listAdapter" and the setter discards whatever is read, so
		// loading ignores this value; build and then register add the binding to the node.
		node.value("class",String.class,() -> "listAdapter",v -> {}).build().register();
		node.children("list",ThrottleHostSerializer::new,l::getItems,l::setItems);
	}
}
