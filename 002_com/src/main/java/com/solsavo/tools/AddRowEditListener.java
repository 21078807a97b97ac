/*
 * Appends the rule a row editor returns to the shared rule list, switches the tool on if it was
 * off, then has the tool update and saves its configuration.
 */
package com.solsavo.tools;

import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor$EditListener;

import java.util.List;
import java.util.Objects;

final class AddRowEditListener implements SettingsFormPanelTableRowEditor$EditListener
{
	private List rows;
	private MapToolConfiguration toolHandle;
	private MapTool tool;

	AddRowEditListener(MapTool bttool, List rows, MapToolConfiguration toolHandle)
	{
		this.rows = rows;
		this.toolHandle = toolHandle;
		AddRowEditListener listener = this;
		Objects.requireNonNull(bttool);
		listener.tool = bttool;
    }

	@Override
	public final void updated(Object o)
	{
		// Any object other than a MapRemoteRule fails here with ClassCastException, before the
		// list is touched.
		MapRemoteRule mapRemoteRule = (MapRemoteRule) o;
		AddRowEditListener listener = this;
		listener.rows.add(mapRemoteRule);
		if (!listener.toolHandle.isToolEnabled())
		{
			listener.toolHandle.setToolEnabled(true);
		}
		listener.tool.update();
		listener.tool.configStore.saveConfig();
	}
}
