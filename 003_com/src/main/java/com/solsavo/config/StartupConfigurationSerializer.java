/*
 * Binds every field of StartupConfiguration to a named property. The five flags go through
 * bindBoolean, the window bounds become a nested object through RectangleSerializer, and the other
 * values go through bindNamed with their Java type: String, Date or Level. Each binding uses the
 * configuration's own getter and setter.
 */
package com.solsavo.config;

import java.util.Date;
import java.util.logging.Level;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class StartupConfigurationSerializer implements ConfigurableSupport {
	public StartupConfigurationSerializer() {
	}

	@Override
	public final void configure(final @NonNull PropertyBinder propertyBinder, final @NonNull String name, final @NonNull Object value,
			final @NonNull SerializationContext serializerRegistry) {
		final StartupConfiguration instance = (StartupConfiguration) value;

		PropertyBinder pb = propertyBinder;

		// Property keys match the StartupConfiguration field names.
		pb.bindBoolean("newSession", instance::isNewSession, instance::setNewSession);
		pb.bindBoolean("throttling", instance::isThrottling, instance::setThrottling);
		pb.bindBoolean("checkUpdates", instance::isCheckUpdates, instance::setCheckUpdates);
		pb.bindBoolean("maximised", instance::isMaximised, instance::setMaximised);
		pb.bindBoolean("fullscreen", instance::isFullscreen, instance::setFullscreen);

		// mainWindow is a structured value, so it needs its own serializer rather than a single
		// typed property.
		pb.bindObject("mainWindow", RectangleSerializer::new, instance::getMainWindow, instance::setMainWindow);
		pb.bindNamed("currentDirectory", String.class, instance::getCurrentDirectory, instance::setCurrentDirectory);
		pb.bindNamed("lastCheckUpdates", Date.class, instance::getLastCheckUpdates, instance::setLastCheckUpdates);
		pb.bindNamed("currentProfile", String.class, instance::getCurrentProfile, instance::setCurrentProfile);
		// Setting the level through setLoggingLevel also calls firePropertyChange with the
		// previous level.
		pb.bindNamed("loggingLevel", Level.class, instance::getLoggingLevel, instance::setLoggingLevel);
		pb.bindNamed("acceptedEulaVersion", String.class, instance::getAcceptedEulaVersion, instance::setAcceptedEulaVersion);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new StartupConfiguration();
	}
}
