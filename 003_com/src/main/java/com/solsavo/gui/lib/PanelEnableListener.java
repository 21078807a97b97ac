/*
 * Reacts to a property change on the panel by copying the new boolean value to the enabled state
 * of each direct child component.
 */
package com.solsavo.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class PanelEnableListener implements PropertyChangeListener {
	private EnableAwareJPanel panel;

	PanelEnableListener(EnableAwareJPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		// The cast unboxes the new value, so the event must carry a non-null Boolean.
		var newEnabled = (boolean) evt.getNewValue();
		for (var child : panel.getComponents()) {
			child.setEnabled(newEnabled);
		}
	}
}
