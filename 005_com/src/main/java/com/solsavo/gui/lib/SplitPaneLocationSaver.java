/*
 * Stores the new value of each property change it receives as an int under the given key in the
 * user interface configuration; that value must be a Number.
 */
package com.solsavo.gui.lib;

import com.solsavo.CharlesContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SplitPaneLocationSaver implements PropertyChangeListener {

	private MemoryJSplitPane pane;
	private String key;

	SplitPaneLocationSaver(MemoryJSplitPane pane, String key) {
		this.pane = pane;
		this.key = key;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setInt(key,
				((Number) evt.getNewValue()).intValue());
	}

}
