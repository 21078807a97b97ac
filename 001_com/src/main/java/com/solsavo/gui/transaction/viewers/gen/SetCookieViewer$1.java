package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.utils.TableUtils;

/**
 * Tree table that auto-sizes its columns on every layout pass.
 */
class SetCookieViewer$1
  extends JTreeTable
{
  SetCookieViewer$1(SetCookieViewer paramSetCookieViewer, TreeTableModel2 matchTableModel)
  {
    super(matchTableModel);
  }

  @Override
  public void doLayout()
  {
    // Columns are sized first, so the superclass lays out using the new widths.
    TableUtils.autoSizeColumns(this);
    super.doLayout();
  }
}
