/*
 * Forwards each title property change to the synchronizer, casting the source to DesktopFrame and
 * the new value to String, so that frame's tab shows the new title.
 */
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
		// Only "title" changes matter. The source must be a DesktopFrame.
		if (evt.getPropertyName().equals("title")) {
			parent.updateTitle(
					(DesktopFrame) evt.getSource(),
					(String) evt.getNewValue());
		}
	}

}
