/*
 * Split pane whose divider starts at the position stored under storageKey in the user interface
 * configuration, or at defaultPosition, with a SplitterPositionListener attached for divider
 * moves.
 */
package com.solsavo.gui.lib;

import com.solsavo.CharlesContext;

import javax.swing.JSplitPane;

public class MemoryJSplitPane extends JSplitPane {

	public MemoryJSplitPane(int orientation, String storageKey, int defaultPosition) {
		super(orientation);
		setDividerLocation(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getInt(storageKey, defaultPosition));
		addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new SplitterPositionListener(this, storageKey));
	}

}
