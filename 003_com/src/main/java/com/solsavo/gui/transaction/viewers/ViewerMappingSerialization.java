/*
 * Reads and writes a ViewerMappingConfiguration under the type name "viewerMappings". Both
 * configure overloads cast their argument to that class and pass it to configureMappings. That
 * method binds the enabled-tool properties from the base class first, then the mapping list with
 * ViewerMappingSerializer as the element serializer factory.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class ViewerMappingSerialization extends AbstractEnabledToolConfiguration.Serialization {
	@Override
	public final @NonNull String typeName() {
		return "viewerMappings";
	}

	private void configureMappings(@NonNull PropertyBinder binder, @NonNull String name, @NonNull ViewerMappingConfiguration configuration, @NonNull SerializationContext ctx) {
		super.configure(binder, name, configuration, ctx);
		// The getter and setter references let the binder read the current list when writing and
		// install a new list when reading.
		binder.bindObjectList("mappings", ViewerMappingSerializer::new, configuration::getMappings, configuration::setMappings);
	}

	@Override
	public final @NonNull Class<@NonNull ViewerMappingConfiguration> getConfigurationClass() {
		return ViewerMappingConfiguration.class;
	}

	@Override
	public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull AbstractEnabledToolConfiguration configuration, @NonNull SerializationContext ctx) {
		this.configureMappings(binder, name, (ViewerMappingConfiguration)configuration, ctx);
	}

	@Override
	public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object o, @NonNull SerializationContext ctx) {
		// An argument of any other class fails here with ClassCastException.
		this.configureMappings(binder, name, (ViewerMappingConfiguration)o, ctx);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new ViewerMappingConfiguration();
	}
}
