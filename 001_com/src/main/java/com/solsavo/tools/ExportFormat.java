package com.solsavo.tools;

import com.solsavo.export.Exporter;

import java.lang.reflect.InvocationTargetException;

import lombok.Getter;

/**
 * One file format that auto-save can write: the exporter class, the name shown in the settings
 * and the id stored in the configuration.
 */
final class ExportFormat {

	private final Class<? extends Exporter> exporterClass;
	@Getter
	private final String name;
	@Getter
	private final String id;

	ExportFormat(final Class<? extends Exporter> exporterClass, final String name, final String id) {
		this.exporterClass = exporterClass;
		this.name = name;
		this.id = id;
	}

	/** A new exporter of this format; every exporter has a public no-argument constructor. */
	Exporter createExporter() {
		try {
			return exporterClass.getDeclaredConstructor().newInstance();
		} catch (final InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new IllegalStateException("Cannot create exporter " + exporterClass.getName(), e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
