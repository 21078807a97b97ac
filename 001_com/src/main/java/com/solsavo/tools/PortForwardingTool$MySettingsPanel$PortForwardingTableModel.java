/*
 * Presents port-forwarding specs as table rows with five columns: protocol, start port, end port,
 * remote host and remote port. Column types come from PortForwardingTool.COLUMN_CLASSES, and
 * newRow supplies a blank spec for additions.
 */
package com.solsavo.tools;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;

class PortForwardingTool$MySettingsPanel$PortForwardingTableModel extends AbstractRowsTableModel<HostPortSpec>
{
	final PortForwardingTool$MySettingsPanel settingsPanel;

	PortForwardingTool$MySettingsPanel$PortForwardingTableModel(final PortForwardingTool$MySettingsPanel settingsPanel)
	{
		this.settingsPanel = settingsPanel;
		super();
	}

	@Override
	public int getColumnCount()
	{
		// The column count comes from COLUMN_CLASSES, so that array and both switches below must
		// list the same columns in the same order.
		return PortForwardingTool.COLUMN_CLASSES.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// An out-of-range row index throws from the rows list.
		HostPortSpec epa = rows.get(rowIndex);
		switch (columnIndex)
		{
			case 0:
				return epa.getProtocol();
			case 1:
				return epa.getPort();
			case 2:
				return epa.getEndPort();
			case 3:
				return epa.getPath();
			case 4:
				return epa.getWeight();
		}

		// An unknown column gives null here, whereas getColumnName throws for it.
		return null;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return PortForwardingTool.COLUMN_CLASSES[columnIndex];
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return BundleUtils.Bundle.getString(Strings_.LABEL_TYPE);
			case 1:
				return BundleUtils.Bundle.getString(Strings_.LABEL_STARTPORT);
			case 2:
				return BundleUtils.Bundle.getString(Strings_.LABEL_ENDPORT);
			case 3:
				return BundleUtils.Bundle.getString(Strings_.LABEL_REMOTEHOST);
			case 4:
				return BundleUtils.Bundle.getString(Strings_.LABEL_REMOTEPORT);
		}
		throw new IndexOutOfBoundsException(columnIndex);
	}

	@Override
	public HostPortSpec newRow()
	{
		return new HostPortSpec();
	}
}
