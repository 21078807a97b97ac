/*
 * Links the gist section of a Configuration, whose value type is ExportSection, to the same
 * section of a CharlesExport through two getter and setter pairs.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.ExportSection;
import com.solsavo.config.ToolSettings;

import org.eclipse.jdt.annotation.Nullable;

final class GistConfigurationHandler extends AbstractConfigurationHandler
{
	GistConfigurationHandler(final ConfigExporter panel, final Strings_ strings, final ConfigurationImportExportSection section, final Class type) {
		super(strings, section, type);
	}

	@Override
	public final void setValue(final Configuration cfg, final @Nullable ToolSettings valueIfChecked) {
		cfg.setGistConfiguration((@Nullable ExportSection)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final Configuration cfg) {
		return cfg.getGistConfiguration();
	}

	/**
	 * Null is stored as is. A non-null value must be an ExportSection, or the cast throws
	 * ClassCastException and nothing is stored.
	 */
	@Override
	public final void setValue(final CharlesExport export, final @Nullable ToolSettings valueIfChecked) {
		export.setGistConfiguration((@Nullable ExportSection)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final CharlesExport export) {
		return export.getGistConfiguration();
	}
}
