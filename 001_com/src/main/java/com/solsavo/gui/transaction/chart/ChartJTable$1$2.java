/*
 * Popup menu action that copies the listener's chart table to the clipboard as an image, built
 * from the bytes the table's createImage returns.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.transaction.actions.CopyToClipboardAction;

import java.awt.datatransfer.Transferable;

class ChartJTable$1$2 extends CopyToClipboardAction
{
  final ChartPopupListener listener;

  ChartJTable$1$2(final ChartPopupListener listener, final String x0)
  {
    super(x0);
    this.listener = listener;
  }


  @Override
  protected Transferable getBody()
  {
    return new ImageTransferable(this.listener.table.createImage());
  }
}
