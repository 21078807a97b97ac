/*
 * Table model for the rule list in the settings panel. It has two columns: each rule's Location,
 * and a text summary of the rule's method and the sides it breaks on.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.xk72.common.net.Location;

class BreakpointsTableModel extends AbstractRowsTableModel<BreakpointRule> {

   BreakpointsTableModel(MySettingsPanel owner) {
      super();
   }

   @Override
   public int getColumnCount() {
      return 2;
   }

   @Override
   public Object getValueAt(int row, int column) {
      // The row index goes directly into the inherited rows list, so an out-of-range row throws
      // from the list.
      BreakpointRule breakpoint = this.rows.get(row);
      switch(column) {
         case 0:
            return breakpoint.getLocation();
         case 1:
            // A scheme of GET with both sides gives "GET Request & Response". A null or empty
            // scheme drops the prefix, so a request-only rule shows "Request". A rule with neither
            // side yields null.
            if (breakpoint.isRequest() && breakpoint.isResponse()) {
               return (breakpoint.getScheme() == null || breakpoint.getScheme().length() <= 0 ? "" : breakpoint.getScheme() + " ") + "Request & Response";
            } else if (breakpoint.isRequest()) {
               return (breakpoint.getScheme() == null || breakpoint.getScheme().length() <= 0 ? "" : breakpoint.getScheme() + " ") + "Request";
            } else {
               if (breakpoint.isResponse()) {
                  return (breakpoint.getScheme() == null || breakpoint.getScheme().length() <= 0 ? "" : breakpoint.getScheme() + " ") + "Response";
               }

               return null;
            }
         default:
            return null;
      }
   }

   @Override
   public Class<?> getColumnClass(int column) {
      switch(column) {
         case 0:
            return Location.class;
         case 1:
            return String.class;
         default:
            return null;
      }
   }

   @Override
   public String getColumnName(int column) {
      switch(column) {
         case 0:
            return "Location";
         case 1:
            return "Breakpoint";
         default:
            return null;
      }
   }

   @Override
   public BreakpointRule newRow() {
      return new BreakpointRule();
   }
}
