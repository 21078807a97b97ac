/*
 * Gathers section accessors from every ExportHandlerProvider that ServiceLoader finds and puts
 * them into one list.
 */
package com.solsavo.config.export;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public interface ExportHandlerProvider
{
	List<ConfigurationAccessor<?>> getHandlers();

	/**
	 * Builds a new list on each call, in provider iteration order, and keeps duplicates. The list
	 * is empty when no provider is registered.
	 */
	static List<ConfigurationAccessor<?>> loadHandlers()
	{
		final ServiceLoader<ExportHandlerProvider> load = ServiceLoader.load(ExportHandlerProvider.class);
		final ArrayList<ConfigurationAccessor<?>> handlers = new ArrayList<ConfigurationAccessor<?>>();
		load.forEach(h -> handlers.addAll(h.getHandlers()));
		return handlers;
	}
}
