/*
 * Table model for the web-interface user list: two String columns, username and password, both
 * editable, over a list of RemoteControlUser rows. Edits write straight into the row objects and
 * mark the model dirty; newRow supplies a blank user for rows added through the table.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.RemoteControlUser;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;

class RemoteControlSettingsPanel$RemoteControlTableModel extends AbstractRowsTableModel<RemoteControlUser>
{
  final RemoteControlSettingsPanel owner;
  
  RemoteControlSettingsPanel$RemoteControlTableModel(RemoteControlSettingsPanel owner)
  {
    super();
    this.owner = owner;
  }
  
  @Override
  public int getColumnCount()
  {
    return 2;
  }
  
  @Override
  public Object getValueAt(int row, int col)
  {
    // A null entry shows as an empty row, and any column past 1 also gives null.
    RemoteControlUser rowObj = (RemoteControlUser) rows.get(row);
    if (rowObj == null) return null;
    switch (col)
    {
      case 0: return rowObj.getUsername();
      case 1: return rowObj.getPassword();
      default:
        return null;
    }
  }
  
  @Override
  public Class<?> getColumnClass(int column)
  {
    return String.class;
  }
  
  @Override
  public String getColumnName(int column)
  {
    switch (column)
    {
      case 0: return "Username";
      case 1: return "Password";
      default:
        return null;
    }
  }
  
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    // Only columns 0 and 1 accept edits; any other index is read-only.
    switch (columnIndex)
    {
      case 0:
        return true;
      case 1:
        return true;
      default:
        return false;
    }
  }
  
  @Override
  public void setValueAt(final Object aValue, final int row, final int col)
  {
    // Out-of-range rows and null entries are ignored without error; only columns 0 and 1 change
    // the row and call setDirty, so an edit to any other column leaves the model clean.
    if (row >= rows.size()) return;
    RemoteControlUser proxyData = rows.get(row);
    if (proxyData == null) return;
    
    switch (col)
    {
      case 0:
        proxyData.setUsername((String) aValue);
        setDirty();
        break;
      case 1:
        proxyData.setPassword((String) aValue);
        setDirty();
        break;
    }
  }
  
  @Override
  public RemoteControlUser newRow()
  {
    return new RemoteControlUser();
  }
}
