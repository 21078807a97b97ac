/*
 * Mirrors a bean's "enabled" property onto an AWT checkbox menu item's checked state, reacting
 * only to that property name.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CheckboxEnabledSyncListener implements PropertyChangeListener {
	private CheckboxMenuItem menuItem;

	CheckboxEnabledSyncListener(CheckboxMenuItem checkboxMenuItem) {
		this.menuItem = checkboxMenuItem;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("enabled")) {
			// Checked means enabled; the event's new value must be a non-null Boolean for the
			// unboxing into setState to succeed.
			this.menuItem.setState((Boolean) evt.getNewValue());
		}
	}
}
