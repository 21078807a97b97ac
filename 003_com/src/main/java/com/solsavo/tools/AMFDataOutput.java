/*
 * Binds the auto save tool settings to a property binder under the type name "autoSave". Both
 * configure overloads cast the configuration to AutoSaveConfiguration and pass it to
 * writeSettings. writeSettings first runs the base-class binding and then binds six named auto
 * save properties, each as a getter/setter pair on the configuration. getConfigurationClass and
 * newInstance give the configuration type and a fresh instance of it.
 */
package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Serialization of the auto save tool settings under the "autoSave" key.
 */
public final class AMFDataOutput extends AbstractEnabledToolConfiguration.Serialization {

	private void writeSettings(@NonNull PropertyBinder writer, @NonNull String propertyName, @NonNull AutoSaveConfiguration configuration, @NonNull SerializationContext context) {
		// The base-class properties are bound first, before the auto save ones that follow.
		super.configure(writer, propertyName, configuration, context);
		writer.bindBoolean("enableOnStartup", configuration::isEnableOnStartup, configuration::setEnableOnStartup);
		writer.bindBoolean("saveLowMem", configuration::isSaveLowMem, configuration::setSaveLowMem);
		writer.bindBoolean("startOnMultiple", configuration::isStartOnMultiple, configuration::setStartOnMultiple);
		// Text values use bindNamed with String.class, while savePeriod below uses bindInt.
		writer.bindNamed("savePath", String.class, configuration::getSavePath, configuration::setSavePath);
		writer.bindInt("savePeriod", configuration::getSavePeriod, configuration::setSavePeriod);
		writer.bindNamed("exporter", String.class, configuration::getExporter, configuration::setExporter);
	}
	
	@Override
	public final @NonNull Class<@NonNull AutoSaveConfiguration> getConfigurationClass() {
		return AutoSaveConfiguration.class;
	}
	
	@Override
	public final @NonNull String typeName() {
		return "autoSave";
	}

	@Override
	public final void configure(@NonNull PropertyBinder writer, @NonNull String propertyName, @NonNull AbstractEnabledToolConfiguration config, @NonNull SerializationContext context) {
		// The cast throws ClassCastException for any configuration that is not an
		// AutoSaveConfiguration.
		writeSettings(writer, propertyName, (AutoSaveConfiguration) config, context);
	}

	@Override
	public final void configure(@NonNull PropertyBinder writer, @NonNull String propertyName, @NonNull Object config, @NonNull SerializationContext context) {
		// Like the other overload, a configuration that is not an AutoSaveConfiguration makes this
		// cast throw ClassCastException.
		writeSettings(writer, propertyName, (AutoSaveConfiguration) config, context);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new AutoSaveConfiguration();
	}

}
