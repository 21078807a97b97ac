/*
 * Serializes a MapLocalConfiguration under the config key "mapLocal". Both configure overloads
 * cast their argument and delegate to configureMappings. That method registers the inherited
 * enabled-tool properties, then a "mappings" property built by MapLocalSerialization and bound to
 * the configuration's getter and setter. createConfiguration supplies the empty instance to be
 * filled.
 */
package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.serialization.SerializationBuilder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class MapLocalConfigurationSerializer extends AbstractEnabledToolConfiguration.Serialization {

	private void configureMappings(@NonNull final SerializationBuilder s, @NonNull final String instanceName, @NonNull final MapLocalConfiguration o, @NonNull final SerializationContext context) {
		super.configure(s, instanceName, o, context);
		s.addProperty("mappings", MapLocalSerialization::new, o::getMappings, o::setMappings);
	}

	@Override
	public final @NonNull Class<@NonNull MapLocalConfiguration> getTargetClass() {
		return MapLocalConfiguration.class;
	}

	@Override
	public final @NonNull String getConfigKey() {
		return "mapLocal";
	}

	/**
	 * The cast throws ClassCastException if given any object other than a MapLocalConfiguration.
	 */
	@Override
	public final void configure(@NonNull final SerializationBuilder s, @NonNull final String instanceName, @NonNull final AbstractEnabledToolConfiguration o, @NonNull final SerializationContext context) {
		configureMappings(s, instanceName, (MapLocalConfiguration) o, context);
	}

	@Override
	public final void configure(@NonNull final SerializationBuilder s, @NonNull final String instanceName, @NonNull final Object o, @NonNull final SerializationContext context) {
		configureMappings(s, instanceName, (MapLocalConfiguration) o, context);
	}

	@Override
	public final @NonNull Object createConfiguration() {
		return new MapLocalConfiguration();
	}

}
