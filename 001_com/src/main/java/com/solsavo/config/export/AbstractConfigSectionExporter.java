/*
 * Base class for exporters that each move one configuration section between a CharlesExport and
 * the live Configuration. It keeps the display name, the section group and the runtime class of
 * the section value. writeIfInstance uses that class to route an untyped value to the subclass's
 * typed write. Subclasses supply the four read and write methods.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.i18n.BundleUtils;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractConfigSectionExporter<T extends ConfigInitializer> implements ConfigSectionExporter<@Nullable T> {

	@Getter private final String name;
	@Getter private final ConfigurationImportExportSection section;
	
	protected final Class<@NonNull T> valueType;

	public AbstractConfigSectionExporter(Strings_ name, ConfigurationImportExportSection section, Class<@NonNull T> valueType) {
		// The Strings_ key is first resolved through BundleUtils.getString2, so name always holds
		// the resolved text and not the key.
		this(BundleUtils.getString2(name), section, valueType);
	}
	
	public AbstractConfigSectionExporter(final String name, final ConfigurationImportExportSection section, final Class<@NonNull T> valueType) {
		this.name = name;
		this.section = section;
		this.valueType = valueType;
	}
	
	@Override
	public boolean writeIfInstance(final CharlesExport exportConfig, final Object value) {
		// isInstance also accepts subclasses of valueType and is false for null, so a null value
		// is never written and false is returned.
		if (valueType.isInstance(value)) {
			write(exportConfig, (T) value);
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
