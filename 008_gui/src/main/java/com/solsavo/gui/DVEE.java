/*
 * Keeps the SSL toggle button in step with a boolean property change. Each event sets the button's
 * selection and switches its tooltip between "Stop" and "Start SSL Proxying".
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class DVEE implements PropertyChangeListener {
	private AbstractButton button;
	private IXdz owner;

	DVEE(final IXdz owner, final AbstractButton button) {
		this.owner = owner;
		this.button = button;
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent evt) {
		// The new value must be a non-null Boolean; a null value would fail when it is unboxed.
		final boolean booleanValue = (Boolean)evt.getNewValue();
		this.button.setSelected(booleanValue);
		this.button.setToolTipText((booleanValue ? "Stop" : "Start") + " SSL Proxying");
	}
}
