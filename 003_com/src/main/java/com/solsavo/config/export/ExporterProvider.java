package com.solsavo.config.export;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/** A provider that can supply additional exporters. Providers are discovered through {@link ServiceLoader}. */
public interface ExporterProvider
{
	/** Get a list of the provider's exporters. */
	public List<ConfigExporter<?>> getExporters();

	/** Load all of the exporters supplied by the installed providers. */
	static List<ConfigExporter<?>> loadExporters()
	{
		// A new loader is created on each call, so providers are instantiated again every time.
		final ServiceLoader<ExporterProvider> loader = ServiceLoader.load(ExporterProvider.class);
		final List<ConfigExporter<?>> exporters = new ArrayList<>();
		// Exporters are appended in provider discovery order. No providers yields an empty list.
		loader.forEach(provider -> exporters.addAll(provider.getExporters()));
		return exporters;
	}
}
