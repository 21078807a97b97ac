/*
 * Receives the "highlightTreeChanges" setting changes registered by TreeNavigator and passes each
 * new boolean value to the navigator tree's highlighting flag.
 */
package com.solsavo.gui.navigator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HighlightSettingListener implements PropertyChangeListener {
	private TreeNavigator navigator;

	HighlightSettingListener(TreeNavigator navigator) {
		this.navigator = navigator;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		boolean antiAliased = (Boolean) evt.getNewValue();
		navigator.tree.setHighlightingEnabled(antiAliased);
	}
}
