/*
 * Saves the split pane's divider position to the user interface configuration on each property
 * change it receives. Horizontal and vertical orientations use separate keys, so each layout keeps
 * its own position.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JSplitPane;

final class SplitDividerListener implements PropertyChangeListener {
	private UserInterfaceConfiguration configuration;
	private AbstractSessionFrame frame;

	SplitDividerListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
		this.configuration = configuration;
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if (this.frame.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
			// The new value is read as any Number and stored as an int.
			configuration.setInt("SessionFrame.splitPlane.dividerLocation.horizontal", ((Number) evt.getNewValue()).intValue());
		} else {
			configuration.setInt("SessionFrame.splitPlane.dividerLocation.vertical", ((Number) evt.getNewValue()).intValue());
		}
	}

}
