/*
 * Moves the protobuf section between the live Configuration and a CharlesExport. The getters
 * return whatever the other object holds, which may be null, and the setters accept null.
 * setIfMatching from the base class accepts only ProtobufConfiguration instances.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.ProtobufConfiguration;

import org.eclipse.jdt.annotation.Nullable;

final class ProtobufConfigExport extends AbstractConfigExporter<ProtobufConfiguration>
{
	ProtobufConfigExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section, final Class<ProtobufConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final Configuration config, final @Nullable ProtobufConfiguration value)
	{
		// Null is passed on to Configuration unchanged.
		config.setProtobufConfiguration(value);
	}

	@Override
	public final ProtobufConfiguration getFromConfig(final Configuration config)
	{
		return config.getProtobufConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable ProtobufConfiguration value)
	{
		export.setProtobufConfiguration(value);
	}

	@Override
	public final ProtobufConfiguration getFromExport(final CharlesExport export)
	{
		return export.getProtobufConfiguration();
	}
}
