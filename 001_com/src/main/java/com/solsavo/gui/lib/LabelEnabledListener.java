package com.solsavo.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * Enables and disables a label together with the component it labels.
 */
final class LabelEnabledListener implements PropertyChangeListener {

	private final JLabel label;

	LabelEnabledListener(JLabel label) {
		this.label = label;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		label.setEnabled((Boolean) evt.getNewValue());
	}
}
