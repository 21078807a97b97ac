/*
 * Replaces the rule at a fixed index in the shared list with the one a row editor returns,
 * switches the tool on if it was off, then has the tool update and saves its configuration.
 */
package com.solsavo.tools;

import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor$EditListener;

import java.util.List;
import java.util.Objects;

final class SetRowEditListener implements SettingsFormPanelTableRowEditor$EditListener
{
	private List rows;
	private int index;
	private MapToolConfiguration toolHandle;
	private MapTool tool;

	SetRowEditListener(MapTool bttool, List rows, int index, MapToolConfiguration toolHandle)
	{
		this.rows = rows;
		this.index = index;
		this.toolHandle = toolHandle;
		SetRowEditListener listener = this;
		Objects.requireNonNull(bttool);
		listener.tool = bttool;
    }

	@Override
	public final void updated(Object o)
	{
		MapRemoteRule mapRemoteRule = (MapRemoteRule) o;
		SetRowEditListener listener = this;
		// The index is fixed at construction; if the list has shrunk since, List.set throws
		// IndexOutOfBoundsException.
		listener.rows.set(listener.index, mapRemoteRule);
		if (!listener.toolHandle.isToolEnabled())
		{
			listener.toolHandle.setToolEnabled(true);
		}
		listener.tool.update();
		listener.tool.configStore.saveConfig();
	}
}
