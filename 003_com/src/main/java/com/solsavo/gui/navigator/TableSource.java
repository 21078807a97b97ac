package com.solsavo.gui.navigator;

import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;

/**
 * Abstraction for the model behind a table navigator, and the means of looking some information
 * up in the table.
 */
public interface TableSource<T> extends ListenerRegistrar<T> {

  /**
   * Returns the model for use in the table.
   */
  ExtensibleSessionSequenceTableModel getModel();

  /**
   * Returns the sorter for use in the table.
   */
  RowSorter<? extends TableModel> getSorter();

  /**
   * Returns the position of the item in the corresponding model.
   */
  int rowOf(T item);
}
