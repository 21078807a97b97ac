/*
 * Change source that backs a table navigator with its table model, its row sorter, and the index
 * of an item.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;

public interface NavigatorTableSource<T> extends ChangeSource<T> {

  ExtensibleSessionSequenceTableModel getModel();
  
  RowSorter<? extends TableModel> getRowSorter();
  
  int indexOf(T item);
  
}
