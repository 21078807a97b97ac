/*
 * Maps the three stored fields of a selected-hosts tool configuration to named serialization
 * entries, each paired with a getter and a setter. Locations use LocationPatternsSerializer, and
 * the two flags are plain booleans.
 */
package com.solsavo.tools.lib;

import com.solsavo.config.LocationPatternsSerializer;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration$Serialization;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractSelectedHostsToolConfiguration$Serialization<T extends AbstractSelectedHostsToolConfiguration> extends AbstractEnabledToolConfiguration$Serialization<T> {
	
	@Override
	public void configure(@NonNull SerializationNode node, @NonNull String type, @NonNull AbstractSelectedHostsToolConfiguration configuration, @NonNull SerializationContext context) {
		// The key strings name the stored values, so renaming one would stop previously stored
		// data from matching it.
		node.addObject("locations", LocationPatternsSerializer::new, configuration::getLocations, configuration::setLocations);
		node.addBoolean("toolEnabled", configuration::isToolEnabled, configuration::setToolEnabled);
		node.addBoolean("useSelectedLocations", configuration::isUseSelectedLocations, configuration::setUseSelectedLocations);
	}

}
