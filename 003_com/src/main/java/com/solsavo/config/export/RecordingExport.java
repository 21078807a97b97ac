/*
 * Connects the recording section to the exporter contract. Each method calls exactly one accessor,
 * named after the recordingConfiguration field on both sides. The base class's isInstance test
 * makes setIfMatching ignore values of any other section type, as well as null.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.RecordingConfiguration;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Exporter for recording settings. It makes no copy: the same reference moves between
 * Configuration and CharlesExport in both directions.
 */
final class RecordingExport extends AbstractConfigExporter<RecordingConfiguration>
{
	RecordingExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section,
	        final Class<RecordingConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final Configuration config, final @Nullable RecordingConfiguration value)
	{
		// Null is handed on unchanged, with no default put in its place.
		config.setRecordingConfiguration(value);
	}

	@Override
	public final RecordingConfiguration getFromConfig(final Configuration config)
	{
		return config.getRecordingConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable RecordingConfiguration value)
	{
		// This writes only the recording field, so the other sections in the export are left as
		// they were.
		export.setRecordingConfiguration(value);
	}

	@Override
	public final RecordingConfiguration getFromExport(final CharlesExport export)
	{
		return export.getRecordingConfiguration();
	}
}
