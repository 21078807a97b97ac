/*
 * Keeps an AWT checkbox menu item's checked state equal to a bean's "enabled" property and ignores
 * every other property change.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CheckboxEnabledListener implements PropertyChangeListener {
	private CheckboxMenuItem menuItem;

	CheckboxEnabledListener(CheckboxMenuItem menuItem) {
		this.menuItem = menuItem;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("enabled")) {
			// The checkmark takes the new value unboxed from Boolean, so a null new value would
			// throw on unboxing.
			this.menuItem.setState((Boolean) e.getNewValue());
		}
	}
}
