/*
 * Popup menu action that exports the listener's chart table when chosen; x0 becomes the menu
 * label.
 */
package com.solsavo.gui.transaction.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ChartJTable$1$1 extends AbstractAction
{
  final ChartPopupListener listener;

  ChartJTable$1$1(final ChartPopupListener listener, final String x0)
  {
    super(x0);
    this.listener = listener;
  }


  @Override
  public void actionPerformed(final ActionEvent evt)
  {
    this.listener.table.export();
  }
}
