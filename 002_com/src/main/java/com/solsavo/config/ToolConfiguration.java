/*
 * Keeps per-tool settings in a map keyed by tool name and supports lookup, add, replace and
 * removal. init runs the superclass init first and then passes the Configuration to each stored
 * ToolSettings.
 */
package com.solsavo.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=true)
public final class ToolConfiguration extends AbstractConfiguration {

	private Map<String, ToolSettings> configs = new HashMap<>();

	@Override
	public final void init(final Configuration configuration) {
		super.init(configuration);

		for(final ToolSettings tool : configs.values()) {
			// putTool and addTool both accept null settings, so null map values are skipped here.
			if (tool != null) {
				tool.init(configuration);
			}
		}
	}

	public final ToolSettings getTool(final String name) {
		final ToolSettings tool = configs.get(name);
		return tool;
	}


	public final void putTool(final String name, final ToolSettings settings) {
		configs.put(name, settings);
		// The tool name is used as the property name, and the old value is reported as null even
		// when an entry is replaced.
		firePropertyChange(name, null, settings);
	}

	/**
	 * Unlike putTool, removal fires no change event.
	 */
	public final void removeTool(final String name) {
		configs.remove(name);
	}

	public final void addTool(final String name, final ToolSettings settings) {
		// The check runs before put, so on a duplicate the old settings are kept when the
		// exception is thrown.
		if (configs.get(name) != null) {
			throw new IllegalStateException("Tool configuration already existed.");
		}
		configs.put(name, settings);
	}

}
