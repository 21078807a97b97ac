/*
 * Binds a named throttle preset, tagged "throttlePreset", to a serialization node. The preset's
 * name is a plain string value, and its remaining fields are registered by
 * BandwidthConfigSerializer's static helper on the same node.
 */
package com.solsavo.config;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;
import org.eclipse.jdt.annotation.NonNull;

public final class ThrottlePresetSerializer implements TagSerializer {
	@Override public final @NonNull String getName() { return "throttlePreset"; }
	@Override public final @NonNull Object create() { return new NamedNetworkCharacteristics(); }
	@Override
	public final void configure(final @NonNull SerializationNode node, final @NonNull String fieldName, final @NonNull Object object,
			final @NonNull SerializationContext ctx) {
		final NamedNetworkCharacteristics t = (NamedNetworkCharacteristics)object;
		node.value("name",String.class,t::getName,t::setName);
		new BandwidthConfigSerializer();
		// registerFields adds its bindings directly to this node, so they sit beside name rather
		// than under a child element.
		BandwidthConfigSerializer.registerFields(node,t);
	}
}
