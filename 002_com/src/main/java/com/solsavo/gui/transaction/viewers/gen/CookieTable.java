/*
 * Sortable table for a CookieViewer that keeps column states under a given key and sizes its
 * columns to their contents whenever layoutColumns runs.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;

import java.util.Objects;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;

class CookieTable extends MemoryJTable {

  final CookieViewer owner;

  CookieTable(CookieViewer owner, TableModel model, RowSorter sorter, String statesKey) {
    super(model, sorter, statesKey);
    this.owner = (CookieViewer)Objects.requireNonNull(owner);
  }

  @Override
  protected void layoutColumns() {
    TableUtils.autoSizeColumns(this);
  }
}
