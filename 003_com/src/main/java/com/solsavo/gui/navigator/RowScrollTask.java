package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.table.MemoryJTable;

import java.util.Objects;

/**
 * Simple task that scrolls to a row in an event queue.
 */
final class RowScrollTask implements Runnable {

  private int row;
  private AbstractNavigatorTable navigator;

  RowScrollTask(AbstractNavigatorTable navigator, int i) {
    this.row = i;
    Objects.requireNonNull(navigator);
    this.navigator = navigator;
  }

  /**
   * The row is fixed at construction. If rows change before the task runs, it scrolls to whatever
   * row is then at that index.
   */
  @Override
  public final void run() { ((MemoryJTable) navigator.table).scrollRowToVisible(row); }
}
