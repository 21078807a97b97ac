/*
 * Each override forwards to the focus getter or setter on one side. Exporting is therefore
 * getFromConfig followed by setInExport, and importing is getFromExport followed by setInConfig.
 * No copy or validation happens between the two steps.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.FocusConfiguration;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Moves the focus section between the live Configuration and a CharlesExport. Matching by type is
 * inherited from the base class.
 */
final class FocusConfigExport extends AbstractConfigExporter<FocusConfiguration>
{
	FocusConfigExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section, final Class<FocusConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final Configuration config, final @Nullable FocusConfiguration value)
	{
		// Null is passed through to Configuration, with no default put in its place.
		config.setFocusConfiguration(value);
	}

	@Override
	public final FocusConfiguration getFromConfig(final Configuration config)
	{
		return config.getFocusConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable FocusConfiguration value)
	{
		export.setFocusConfiguration(value);
	}

	@Override
	public final FocusConfiguration getFromExport(final CharlesExport export)
	{
		return export.getFocusConfiguration();
	}
}
