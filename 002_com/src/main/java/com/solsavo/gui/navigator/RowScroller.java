/*
 * Runnable that scrolls the given row of a NavigatorJTable's view into sight when it runs.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.table.MemoryJTable;

import java.util.Objects;

final class RowScroller implements Runnable {
  
  private int row;
  private NavigatorJTable table;
  
  RowScroller(NavigatorJTable table, int row) {
    this.row = row;
    this.table = Objects.requireNonNull(table);
  }
  
  @Override
  public final void run() {
    ((MemoryJTable)table.view).scrollRowToVisible(row);
  }
  
}
