/*
 * Contract for moving one typed section both ways: read and write act on a CharlesExport, and
 * readFromSettings and writeToSettings act on the live Configuration.
 */
package com.solsavo.config.export;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.Configuration;

import org.eclipse.jdt.annotation.Nullable;

public interface ConfigSectionExporter<@Nullable T extends ConfigInitializer> {
	public String getName();
	public ConfigurationImportExportSection getSection();
	
	public T read(final CharlesExport exportConfig);
	public void write(final CharlesExport exportConfig, final T value);
	/**
	 * Takes an untyped value and returns true only when this exporter accepted and wrote it.
	 */
	public boolean writeIfInstance(final CharlesExport exportConfig, final Object value);
	
	public T readFromSettings(final Configuration settings);
	public void writeToSettings(final Configuration settings, final T value);
	
}
