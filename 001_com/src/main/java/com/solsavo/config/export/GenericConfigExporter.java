/*
 * Exporter for sections that have no field of their own in CharlesExport. Each value is stored in
 * a ToolConfiguration map under this exporter's name, both in the export and in the live
 * Configuration. When built from a Strings_ key, that name is the resolved bundle text, so the
 * text itself becomes the map key. Two exporters with equal names would share one entry.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.Configuration;
import com.solsavo.config.ToolConfiguration;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class GenericConfigExporter<@Nullable T extends ConfigInitializer> extends
		AbstractConfigSectionExporter<T> {
	
	public GenericConfigExporter(String name, ConfigurationImportExportSection section, Class<@NonNull T> valueType) {
		super(name, section, valueType);
	}

	public GenericConfigExporter(Strings_ name, ConfigurationImportExportSection section, Class<@NonNull T> valueType) {
		super(name, section, valueType);
	}

	@Override
	public final boolean writeIfInstance(final CharlesExport exportConfig, final Object value) {
		if (valueType.equals(value.getClass())) {
			write(exportConfig, (T) value);
			return true;
		}
		return false;
	}


	@Override
	public final T read(final CharlesExport exportConfig) {
		ToolConfiguration toolConfiguration;
		// A missing container means nothing was exported under this name, so null is returned.
		if ((toolConfiguration = exportConfig.getToolConfiguration()) == null) {
			return null;
		}
		return (T) toolConfiguration.getConfig(getName());
	}

	@Override
	public final void write(final CharlesExport exportConfig, final T value) {
		ToolConfiguration toolConfiguration;
		// Creates and attaches the container on demand so that write works even after
		// toolConfiguration has been set to null.
		if ((toolConfiguration = exportConfig.getToolConfiguration()) == null) {
			toolConfiguration = new ToolConfiguration();
			exportConfig.setToolConfiguration(toolConfiguration);
		}
		toolConfiguration.putConfig(getName(), value);
	}
	
	@Override
	public final T readFromSettings(final Configuration settings) {
		// Unlike read, this expects the settings' tool configuration to be present.
		return (T) settings.getToolConfiguration().getConfig(getName());
	}

	@Override
	public final void writeToSettings(final Configuration settings, final T value) {
		settings.getToolConfiguration().putConfig(getName(), value);
	}

}
