/*
 * Shows the main frame's web interface indicator label exactly when a change's new value is
 * Boolean.TRUE, whatever the property name.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class WebInterfaceIndicatorListener implements PropertyChangeListener {
	private CharlesFrame frame;

	WebInterfaceIndicatorListener(CharlesFrame frame) {
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		// This is an identity comparison with Boolean.TRUE, so null, false, and a separately
		// constructed true Boolean all hide the label.
		this.frame.webInterfaceIndicatorLabel.setVisible(evt.getNewValue() == Boolean.TRUE);
	}
}
