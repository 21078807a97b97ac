/*
 * Maps GeneralConfiguration to named serialized properties: five boolean flags, the main window
 * bounds as a nested object, and five typed values. createInstance supplies the empty object, and
 * configure binds each name to a getter and setter pair on it.
 */
package com.solsavo.config;

import java.util.Date;
import java.util.logging.Level;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class MainConfigSerializer implements ConfigurableSerializer {
	@Override
	public void configure(@NonNull PropertyBinder propertySet, @NonNull String type, @NonNull Object instance, @NonNull SerializationContext session) {
		// The cast requires a GeneralConfiguration, the type createInstance returns; any other
		// instance throws ClassCastException.
		final GeneralConfiguration configuration = (GeneralConfiguration) instance;
		propertySet.booleanProperty("newSession", configuration::isNewSession, configuration::setNewSession);
		propertySet.booleanProperty("throttling", configuration::isThrottling, configuration::setThrottling);
		propertySet.booleanProperty("checkUpdates", configuration::isCheckUpdates, configuration::setCheckUpdates);
		propertySet.booleanProperty("maximised", configuration::isMaximised, configuration::setMaximised);
		propertySet.booleanProperty("fullscreen", configuration::isFullscreen, configuration::setFullscreen);
		// The window bounds are a nested object rather than a flat value; a new
		// WindowBoundsSerializer is supplied to describe their fields.
		propertySet.objectProperty("mainWindow", WindowBoundsSerializer::new, configuration::getMainWindow, configuration::setMainWindow);

		// Each valueProperty call names its Java type, String, Date or Level, so values are typed
		// by that class, not guessed from the accessors.
		propertySet.valueProperty("currentDirectory", String.class, configuration::getCurrentDirectory, configuration::setCurrentDirectory);
		propertySet.valueProperty("lastCheckUpdates", Date.class, configuration::getLastCheckUpdates, configuration::setLastCheckUpdates);
		propertySet.valueProperty("currentProfile", String.class, configuration::getCurrentProfile, configuration::setCurrentProfile);
		propertySet.valueProperty("loggingLevel", Level.class, configuration::getLoggingLevel, configuration::setLoggingLevel);
		propertySet.valueProperty("acceptedEulaVersion", String.class, configuration::getAcceptedEulaVersion, configuration::setAcceptedEulaVersion);
	}

	@Override
	public @NonNull Object createInstance() {
		return new GeneralConfiguration();
	}
}
