package com.solsavo.gui.utils;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Watches the keyboard focus owner and tells the listener when the focus moves into or out of the
 * component (itself or anything inside it).
 */
final class FocusOwnerChangeListener implements PropertyChangeListener {

	private final Component component;
	private final AtomicBoolean focused;
	private final FocusListener listener;

	FocusOwnerChangeListener(Component component, AtomicBoolean focused, FocusListener listener) {
		this.component = component;
		this.focused = focused;
		this.listener = listener;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Component owner = (Component) evt.getNewValue();
		boolean inside = owner != null && (owner == component || SwingUtilities.isDescendingFrom(owner, component));
		if (focused.compareAndSet(!inside, inside)) {
			if (inside) {
				listener.focusGained(new FocusEvent(component, FocusEvent.FOCUS_GAINED));
			} else {
				listener.focusLost(new FocusEvent(component, FocusEvent.FOCUS_LOST));
			}
		}
	}
}
