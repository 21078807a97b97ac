/*
 * Settings panel that edits the access control list as a one-column table of IP ranges, plus a
 * checkbox for prompting on unauthorized connections. The import/export base class drives it:
 * applyConfiguration copies the stored configuration into the widgets, updateConfiguration writes
 * them back, and configurationUpdated asks the proxy manager to reload the list after a save.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.AccessControlConfiguration;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.lib.IPRange;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public class ACLSettingsPanel extends AbstractImportExportSettingsPanel<AccessControlConfiguration> {
   private final JCheckBox warn;

   /**
    * Holds the ranges shown in the table; updateConfiguration hands its row list to the
    * configuration.
    */
   private final ACLTableModel aclTableModel = new ACLTableModel();

   public ACLSettingsPanel() {
      super(Strings_.SETTINGS_ACL_NAME);
      // Builds the table with its grid shown and an explanatory title, and attaches it to this
      // panel before the checkbox is added.
      BaseTableHelper rowsHelper;
      (rowsHelper = new BaseTableHelper(aclTableModel)).setColumn(0);
      ((JTable) rowsHelper.getTable()).setShowGrid(true);
      rowsHelper
              .setTitle("This access control list determines who can use this Charles instance. The localhost (this machine) is always included. The default access control list is empty, meaning that no one can use Charles except from this computer.\n\nIf you would like to enable other machines to connect to this Charles instance enter IP addresses below, eg. 192.168.2.35 or fe80::7751:8349:cfe2:d2cc. You can also specify subnets, eg. 192.168.2.0/24 or fc00::/64.To allow anyone to access Charles enter 0.0.0.0/0 for IPv4 connections and ::/0 for IPv6.");
      rowsHelper.attachTo(this);
      warn = new JCheckBox("Prompt to allow unauthorized connections");
      UIUtils.styleCheckBox(warn);
      add(warn);
   }

   @Override
   protected @NonNull AccessControlConfiguration getConfiguration() {
      return ctx.getConfiguration().getAccessControlConfiguration();
   }

   @Override
   protected @NonNull AccessControlConfiguration newConfiguration() {
      return new AccessControlConfiguration();
   }

   @Override
   protected void updateConfiguration(@NonNull AccessControlConfiguration configuration) {
      configuration.setWarn(warn.isSelected());
      configuration.setIpRanges(aclTableModel.getRows());
   }

   @Override
   protected void applyConfiguration(@NonNull AccessControlConfiguration configuration) {
      warn.setSelected(configuration.isWarn());
      // A fresh ArrayList is given to the table, so table edits do not touch the list returned by
      // getIpRanges until updateConfiguration runs.
      aclTableModel.setRows(new ArrayList<>(configuration.getIpRanges()));
   }

   @Override
   protected void configurationUpdated() {
      ctx.getProxyManager().reloadAccessControlList();
   }

   /**
    * Single-column model whose column 0 is the IPRange itself and is editable; any other column
    * index yields null or false.
    */
   static class ACLTableModel extends AbstractRowsTableModel<IPRange> {
      ACLTableModel() {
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
         // Writes past the current row count are ignored; otherwise the new range replaces the row
         // and setDirty is called.
         if (rowIndex >= rows.size())
            return;
         switch (columnIndex) {
            case 0:
               rows.set(rowIndex, (IPRange) value);
               setDirty();
               return;
         }
      }
   }
}
