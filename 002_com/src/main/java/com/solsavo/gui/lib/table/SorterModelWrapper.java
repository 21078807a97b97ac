/*
 * Model wrapper for ExtraRowsSorter that reads the sorter's current model and hides its last
 * extraRowCount rows from sorting and filtering, leaving them for the sorter to append after the
 * sorted rows.
 */
package com.solsavo.gui.lib.table;

import java.util.Objects;

import javax.swing.DefaultRowSorter;
import javax.swing.table.TableStringConverter;

final class SorterModelWrapper extends DefaultRowSorter.ModelWrapper {
   private ExtraRowsSorter sorter;

   SorterModelWrapper(ExtraRowsSorter sorter) {
      super();
      Objects.requireNonNull(sorter);
      this.sorter = sorter;
   }

   public final int getColumnCount() {
      return this.sorter.model == null?0:this.sorter.model.getColumnCount();
   }

   public final int getRowCount() {
      // With 12 model rows and 2 extra rows, 10 rows are sortable; a null model gives 0.
      return this.sorter.model == null?0:this.sorter.model.getRowCount() - this.sorter.extraRowCount;
   }

   public final Object getValueAt(int row, int column) {
      return this.sorter.model.getValueAt(row, column);
   }

   public final String getStringValueAt(int row, int column) {
      TableStringConverter converter;
      if((converter = this.sorter.getStringConverter()) != null) {
         String value;
         // A converter's null result becomes an empty string, so sorting and filtering never see
         // null text.
         return (value = converter.toString(this.sorter.model, row, column)) != null?value:"";
      } else {
         Object value1;
         if((value1 = this.getValueAt(row, column)) == null) {
            return "";
         } else {
            String temp;
            // A null value or a null toString() result also becomes an empty string.
            return (temp = value1.toString()) == null?"":temp;
         }
      }
   }

   public final Object getIdentifier(int index) {
      // Identifiers are the column indexes themselves, boxed as Integer.
      return index;
   }

   public final Object getModel() {
      return this.sorter.model;
   }
}
