/*
 * Runnable holding a row index and a table navigator. When run, it scrolls that row of the
 * navigator's table into view.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.table.MemoryJTable;

import java.util.Objects;

final class RowVisibleTask implements Runnable {
  private int row;
  private AbstractNavigatorTable navigator;

  RowVisibleTask(AbstractNavigatorTable navigator, int i) {
    this.row = i;
    Objects.requireNonNull(navigator);
    this.navigator = navigator;
  }

  @Override
  public final void run() { ((MemoryJTable) navigator.table).scrollRowToVisible(row); }
}
