package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration.Serialization;
import com.xk72.serialization.SerializationBuilder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Serialization of the auto save tool settings under the "autoSave" key.
 */
public final class AMFDataOutput extends Serialization {

	private void writeSettings(@NonNull SerializationBuilder writer, @NonNull String propertyName, @NonNull AutoSaveToolConfiguration configuration, @NonNull SerializationContext context) {
		// Inherited properties are registered before this tool's own settings, so both sets are
		// read and written under the same property name.
		super.configure(writer, propertyName, configuration, context);
		writer.booleanProperty("enableOnStartup", configuration::isEnableOnStartup, configuration::setEnableOnStartup);
		writer.booleanProperty("saveLowMem", configuration::isSaveLowMem, configuration::setSaveLowMem);
		writer.booleanProperty("startOnMultiple", configuration::isStartOnMultiple, configuration::setStartOnMultiple);
		// These key strings are the stored names; renaming one means values saved under the old
		// key are not read back.
		writer.property("savePath", String.class, configuration::getSavePath, configuration::setSavePath);
		writer.intProperty("savePeriod", configuration::getSavePeriod, configuration::setSavePeriod);
		writer.property("exporter", String.class, configuration::getExporter, configuration::setExporter);
	}
	
	@Override
	public final @NonNull Class<@NonNull AutoSaveToolConfiguration> getConfigurationClass() {
		return AutoSaveToolConfiguration.class;
	}
	
	@Override
	public final @NonNull String getSerializationKey() {
		return "autoSave";
	}

	@Override
	public final void configure(@NonNull SerializationBuilder writer, @NonNull String propertyName, @NonNull AbstractEnabledToolConfiguration config, @NonNull SerializationContext context) {
		// The cast throws ClassCastException for any configuration that is not an
		// AutoSaveToolConfiguration.
		writeSettings(writer, propertyName, (AutoSaveToolConfiguration) config, context);
	}

	@Override
	public final void configure(@NonNull SerializationBuilder writer, @NonNull String propertyName, @NonNull Object config, @NonNull SerializationContext context) {
		// This overload accepts any object but casts the same way, so it has the same requirement.
		writeSettings(writer, propertyName, (AutoSaveToolConfiguration) config, context);
	}

	@Override
	public final @NonNull Object createConfiguration() {
		return new AutoSaveToolConfiguration();
	}

}
