package com.solsavo.gui.settings;

import com.solsavo.config.RemoteControlUser;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;

class RemoteControlSettingsPanel$RemoteControlTableModel extends AbstractRowsTableModel<RemoteControlUser>
{

   final RemoteControlSettingsPanel owner;


   RemoteControlSettingsPanel$RemoteControlTableModel( RemoteControlSettingsPanel remoteControlSettingsPanel )
   {
      this.owner = remoteControlSettingsPanel;
   }


   @Override
   public int getColumnCount()
   {
      return 2;
   }


   @Override
   public Object getValueAt(int row, int col)
   {
      // A null row gives null in every column. Out-of-range rows are not guarded here, unlike
      // setValueAt.
      RemoteControlUser user = this.rows.get(row);
      if (user == null)
      {
         return null;
      }
      switch (col)
      {
         case 0:
         {
            return user.getUsername();
         }
         case 1:
         {
            return user.getPassword();
         }
      }
      return null;
   }


   @Override
   public boolean isCellEditable(int row, int col)
   {
      // Only columns 0 and 1 are editable. Any other index returns false.
      switch (col)
      {
         case 0:
         {
            return true;
         }
         case 1:
         {
            return true;
         }
      }
      return false;
   }


   @Override
   public void setValueAt(Object aValue, int row, int col)
   {
      // Edits aimed past the last row are ignored.
      if (row >= this.rows.size())
      {
         return;
      }
      RemoteControlUser user = this.rows.get(row);
      if (user == null)
      {
         return;
      }
      switch (col)
      {
         case 0:
         {
            // Values are cast to String to match getColumnClass. A non-String value would throw
            // ClassCastException.
            user.setUsername((String)aValue);
            // The model is marked dirty only after a username or password actually changes.
            setDirty();
            return;
         }
         case 1:
         {
            user.setPassword((String)aValue);
            setDirty();
            return;
         }
      }
   }


   @Override
   public Class<?> getColumnClass(int columnIndex)
   {
      return String.class;
   }


   @Override
   public String getColumnName(int columnIndex)
   {
      switch (columnIndex)
      {
         case 0:
         {
            return "Username";
         }
         case 1:
         {
            return "Password";
         }
      }
      return null;
   }


   @Override
   public RemoteControlUser newRow()
   {
      return new RemoteControlUser();
   }
}
