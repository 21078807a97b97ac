/*
 * Keeps per-tool configuration objects in a map keyed by name. init runs the superclass init
 * first, then passes the same project file to each stored config that is not null. putTool
 * replaces any entry and fires a property change named by the key, while addTool refuses a key
 * that already holds a non-null value.
 */
package com.solsavo.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;

/**
 * The tool configuration stores the configuration for tools in this
 * application, and has methods to add and retrieve.
 * 
 */
@RequiredArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true, of = { "configs" })
public final class ToolConfiguration extends AbstractConfiguration {

	private Map<String, ConfigInitializer> configs = new HashMap<>();

	@Override
	public final void init(final Configuration projectFile) {
		super.init(projectFile);

		for (final ConfigInitializer config : configs.values()) {
			if (config != null) {
				config.init(projectFile);
			}
		}
	}

	public final ConfigInitializer getTool(final String key) {
		return configs.get(key);
	}

	// The change event always carries null as the old value, even when an existing entry is
	// replaced.
	public final void putTool(final String key, final ConfigInitializer config) {
		configs.put(key, config);

		firePropertyChange(key, null, config);
	}

	public final void addTool(final String key, final ConfigInitializer config) {
		// putIfAbsent also fills a key whose current value is null. Unlike putTool, this fires no
		// property change.
		if (configs.putIfAbsent(key, config) != null) {
			throw new IllegalStateException("Tool configuration already existed.");
		}
	}
}
