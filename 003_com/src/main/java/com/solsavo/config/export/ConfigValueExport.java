/*
 * Copies one value stored under getName() between the user interface properties of a live
 * Configuration and the tool map inside a CharlesExport's tool configuration. setIfMatching lets a
 * caller offer any object, and stores it in the export only when its runtime class is exactly
 * type. Reading an export that has no tool configuration yields null, while writing creates and
 * attaches one first.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.ToolConfiguration;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Keeps one value under the key getName(): in the live context as a user interface property (where
 * the viewer mappings are kept), in an export in its tool configuration.
 */
public final class ConfigValueExport<@Nullable T extends ConfigInitializer> extends AbstractConfigExporter<T> {
	public ConfigValueExport(final String name, final ConfigurationImportExportSection section, final Class<@NonNull T> type) {
		super(name, section, type);
	}

	public ConfigValueExport(final Strings_ strings, final ConfigurationImportExportSection section, final Class<@NonNull T> type) {
		super(strings, section, type);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final boolean setIfMatching(final CharlesExport export, final Object value) {
		// This is exact class equality, not instanceof, so an instance of a subclass of type
		// returns false. A null value throws NullPointerException here.
		if (type.equals(value.getClass())) {
			setInExport(export, (T)value);

			return true;
		}

		return false;
	}

	@Override
	public final T getFromExport(final CharlesExport root) {
		final ToolConfiguration toolConfiguration = root.getToolConfiguration();
		if (toolConfiguration == null)
			return null;

		// The cast is unchecked, so a stored tool of another class fails only where the caller
		// uses it.
		@SuppressWarnings("unchecked")
		final T configValue = (T)toolConfiguration.getTool(getName());

		return configValue;
	}

	@Override
	public final void setInExport(final CharlesExport root, final T value) {
		ToolConfiguration toolConfiguration = root.getToolConfiguration();
		if (toolConfiguration == null) {
			// The tool configuration is created and attached on demand, so setting a value into an
			// export without one still succeeds.
			toolConfiguration = new ToolConfiguration();
			root.setToolConfiguration(toolConfiguration);
		}

		toolConfiguration.putTool(getName(), value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final T getFromConfig(final Configuration config) {
		return config.getUserInterfaceConfiguration().getProperty(getName(), type);
	}

	@Override
	public final void setInConfig(final Configuration config, final T value) {
		config.getUserInterfaceConfiguration().setProperty(getName(), value);
	}
}
