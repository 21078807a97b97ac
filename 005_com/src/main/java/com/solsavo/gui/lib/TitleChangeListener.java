package com.solsavo.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

@SuppressWarnings("synthetic-access")
final class TitleChangeListener implements PropertyChangeListener {

	private TabTitleSynchronizer parent;

	TitleChangeListener(TabTitleSynchronizer tabTitleSynchronizer) {
		parent = tabTitleSynchronizer;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		// Only "title" changes matter. The source must be a ManagedFrame.
		if (evt.getPropertyName().equals("title")) {
			parent.updateTitle(
					(ManagedFrame) evt.getSource(),
					(String) evt.getNewValue());
		}
	}

}
