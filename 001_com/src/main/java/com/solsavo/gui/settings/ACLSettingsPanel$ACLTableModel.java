package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.lib.IPRange;

/**
 * One editable column holding an IPRange per row.
 */
class ACLSettingsPanel$ACLTableModel extends AbstractRowsTableModel<IPRange> {
   ACLSettingsPanel$ACLTableModel() {
   }

   @Override
   public IPRange newRow() {
      return null;
   }

   @Override
   public int getColumnCount() {
      return 1;
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      // Only column 0 exists; any other index yields null.
      switch (columnIndex) {
         case 0:
            return rows.get(rowIndex);
      }
      return null;
   }

   @Override
   public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {
         case 0:
            return IPRange.class;
      }
      return null;
   }

   @Override
   public String getColumnName(int column) {
      switch (column) {
         case 0:
            return BundleUtils.getString(Strings_.LABEL_IPRANGE);
      }
      return null;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      switch (columnIndex) {
         case 0:
            return true;
      }
      return false;
   }

   @Override
   public void setValueAt(Object value, int rowIndex, int columnIndex) {
      // Writes beyond the current rows are ignored.
      if (rowIndex >= rows.size())
         return;
      switch (columnIndex) {
         case 0:
            // The value must be an IPRange, or the cast throws. setDirty marks the table as
            // changed.
            rows.set(rowIndex, (IPRange) value);
            setDirty();
            return;
      }
   }
}
