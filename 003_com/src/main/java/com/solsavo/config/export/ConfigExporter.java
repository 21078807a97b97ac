/*
 * Defines the two-way contract for one configuration section: read and write it on the live
 * Configuration and on a CharlesExport, plus a name, a section and a type-tested setter for values
 * of unknown type.
 */
package com.solsavo.config.export;

import com.solsavo.config.Configuration;
import com.solsavo.config.ConfigInitializer;

import org.eclipse.jdt.annotation.Nullable;

public interface ConfigExporter<@Nullable T extends ConfigInitializer>
{
	String getName();

	ConfigurationImportExportSection getSection();

	T getFromExport(CharlesExport export);

	void setInExport(CharlesExport export, T value);

	/**
	 * Returns true only when the value was stored in the export.
	 */
	boolean setIfMatching(CharlesExport export, Object value);

	T getFromConfig(Configuration config);

	void setInConfig(Configuration config, T value);
}
