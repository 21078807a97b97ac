/*
 * Maps an ExternalProxyConfiguration to named serialized properties: its rule map, its bypass
 * domain list and two flags. createInstance supplies the empty object, and configure binds each
 * property name to a getter and setter pair on it.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ObjectConfigurer;
import com.xk72.serialization.PropertySet;
import com.xk72.serialization.SerializationSession;

public final class BypassConfigSerializer implements ObjectConfigurer {
	@Override
	public void configure(@NonNull PropertySet propertySet, @NonNull String type, @NonNull Object instance, @NonNull SerializationSession session) {
		// The cast requires the instance to be an ExternalProxyConfiguration, the type
		// createInstance returns; any other object throws ClassCastException.
		final ExternalProxyConfiguration configuration = (ExternalProxyConfiguration) instance;

		// String.class and the BypassRule constructor reference are passed with the map accessors,
		// so its entries can be typed and rebuilt as rules.
		propertySet.mapProperty("configurations", String.class, BypassRule::new, configuration::getConfigurations, configuration::setConfigurations);
		propertySet.listProperty("bypassDomains", String.class, configuration::getBypassDomains, configuration::setBypassDomains);
		propertySet.booleanProperty("enabled", configuration::isEnabled, configuration::setEnabled);
		propertySet.booleanProperty("alwaysBypassLocalhost", configuration::isAlwaysBypassLocalhost, configuration::setAlwaysBypassLocalhost);
	}

	@Override
	public @NonNull Object createInstance() {
		return new ExternalProxyConfiguration();
	}
}
