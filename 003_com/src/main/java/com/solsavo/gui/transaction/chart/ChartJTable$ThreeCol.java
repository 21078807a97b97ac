/*
 * Chart table variant that lays out its columns by auto-sizing them through TableUtils and
 * otherwise behaves as ChartJTable.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.utils.TableUtils;

import javax.swing.table.TableModel;

public class ChartJTable$ThreeCol extends ChartJTable {
  public ChartJTable$ThreeCol(final TableModel model, final String name) {
    super(model, name);
  }

  @Override
  protected void layoutColumns() {
    TableUtils.autoSizeColumns(this);
  }
}
