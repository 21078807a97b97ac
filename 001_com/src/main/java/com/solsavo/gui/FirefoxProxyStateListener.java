/*
 * Keeps the tray checkbox for MozillaProxySettings in step with its "enabled" property. It ignores
 * other property names and casts the new value to Boolean.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FirefoxProxyStateListener implements PropertyChangeListener {
	private CheckboxMenuItem checkbox;

	FirefoxProxyStateListener(CheckboxMenuItem checkboxMenuItem) {
		this.checkbox = checkboxMenuItem;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent arg0) {
		if (arg0.getPropertyName().equals("enabled")) {
			checkbox.setState((Boolean) arg0.getNewValue());
		}
	}
}
