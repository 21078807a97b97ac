/*
 * Binds the location pattern list of a ThrottlingLocations to one serialized property name, and
 * supplies an empty ThrottlingLocations for configure to receive.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNullByDefault;

import com.solsavo.config.serialization.LocationPattern;
import com.xk72.serialization.ObjectConfigurer;
import com.xk72.serialization.PropertySet;
import com.xk72.serialization.SerializationSession;

@NonNullByDefault
public final class LocationPatternsSerializer implements ObjectConfigurer {

	@Override
	public void configure(final PropertySet propertySet, final String type, final Object instance, final SerializationSession session) {
		final ThrottlingLocations configuration = (ThrottlingLocations) instance;
		// LocationPattern::new is the element factory, while the getter and setter give the
		// library access to the whole list.
		propertySet.objectListProperty("locationPatterns", LocationPattern::new, configuration::getLocationPatterns, configuration::setLocationPatterns);
	}

	@Override
	public Object createInstance() {
		return new ThrottlingLocations();
	}
}
