/*
 * Reacts to property changes on a location-selecting tool by having the proxy manager interrupt
 * the locations that match the tool's configured patterns.
 */
package com.solsavo.tools;

import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class SelectedHostsChangeListener implements PropertyChangeListener {

	private AbstractLocationSelectingTool tool;

	SelectedHostsChangeListener(AbstractLocationSelectingTool tool) {
		this.tool = Objects.requireNonNull(tool);
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		final AbstractSelectedHostsToolConfiguration config = (AbstractSelectedHostsToolConfiguration) tool.getConfiguration();
		// While the tool is disabled, the event is ignored.
		if (config.isToolEnabled())
			tool.context.getProxyManager().interruptLocations(config.getLocations().getLocationPatterns());
	}

}
