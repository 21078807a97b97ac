/*
 * Serializes a MirrorConfiguration under the type name mirror: the inherited selected-hosts
 * serialization binds the base properties, and configureMirror adds a savePath string on top. Both
 * configure overloads cast the value and route through configureMirror, so each entry point binds
 * the same set of properties, and newInstance supplies the empty MirrorConfiguration to bind into.
 */
package com.solsavo.tools;

import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class MirrorSerialization extends AbstractSelectedHostsToolConfiguration.Serialization {

	private void configureMirror(@NonNull PropertyBinder objectSink, @NonNull String name, @NonNull MirrorConfiguration value, @NonNull SerializationContext context) {
		super.configure(objectSink, name, (AbstractSelectedHostsToolConfiguration) value, context);
		objectSink.bindNamed("savePath", String.class, value::getSavePath, value::setSavePath);
	}

	@Override
	public final @NonNull Class<@NonNull MirrorConfiguration> getConfigurationClass() {
		return MirrorConfiguration.class;
	}

	@Override
	public final @NonNull String typeName() {
		return "mirror";
	}

	@Override
	public final void configure(@NonNull PropertyBinder objectSink, @NonNull String name, @NonNull AbstractEnabledToolConfiguration value, @NonNull SerializationContext context) {
		configureMirror(objectSink, name, (MirrorConfiguration) value, context);
	}

	@Override
	public final void configure(@NonNull PropertyBinder objectSink, @NonNull String name, @NonNull Object value, @NonNull SerializationContext context) {
		configureMirror(objectSink, name, (MirrorConfiguration) value, context);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new MirrorConfiguration();
	}
}
