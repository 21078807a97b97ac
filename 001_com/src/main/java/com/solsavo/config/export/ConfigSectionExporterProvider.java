package com.solsavo.config.export;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Consumer;

public interface ConfigSectionExporterProvider {
	public List<ConfigSectionExporter<?>> getExporters();
	

	/**
	 * Load all the exporter providers using SPI from the classpath
	 * 
	 * @return the exporters of all the providers
	 */
	public static List<ConfigSectionExporter<?>> loadExporters() {
		// Providers are listed under META-INF/services and instantiated as the loop iterates;
		// duplicate exporters from different providers are all kept.
		final ServiceLoader<ConfigSectionExporterProvider> loader = ServiceLoader.load(ConfigSectionExporterProvider.class);
		final List<ConfigSectionExporter<?>> providers = new ArrayList<>();
		loader.forEach((Consumer<ConfigSectionExporterProvider>) provider -> providers.addAll(provider.getExporters()));
		return providers;
	}

}
