/*
 * Hands the popup's location to a LocationUsingTool when its checkbox changes state. useLocation
 * is called on every change, whether the item becomes selected or deselected.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.tools.spi.LocationUsingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class UseLocationListener implements ItemListener {
	private LocationUsingTool tool;

	private AbstractModelNodePopupMenu currentMenu;

	UseLocationListener(AbstractModelNodePopupMenu menu, LocationUsingTool tool) {
		this.currentMenu = menu;
		this.tool = tool;
	}

	@Override
	public final void itemStateChanged(ItemEvent itemEvent) {
		this.currentMenu.useLocation(this.tool);
	}
}
