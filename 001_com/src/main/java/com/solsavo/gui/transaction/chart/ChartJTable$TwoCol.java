package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.utils.TableUtils;

import javax.swing.table.TableModel;

public class ChartJTable$TwoCol extends ChartJTable
{
  public ChartJTable$TwoCol(final TableModel model, final String preferencesKey)
  {
    super(model, preferencesKey);
  }


  /**
   * Column widths are set by TableUtils.autoSizeColumns from the table contents.
   */
  @Override
  protected void layoutColumns()
  {
    TableUtils.autoSizeColumns(this);
  }
}
