/*
 * Chart table variant whose column layout is done by TableUtils auto-sizing and otherwise behaves
 * as ChartJTable.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.utils.TableUtils;

import javax.swing.table.TableModel;

public class ChartJTable$TwoCol extends ChartJTable {
  public ChartJTable$TwoCol(final TableModel model, final String name) {
    super(model, name);
  }

  @Override
  protected void layoutColumns() {
    TableUtils.autoSizeColumns(this);
  }
}
