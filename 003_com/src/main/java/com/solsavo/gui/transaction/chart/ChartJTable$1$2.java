/*
 * Copy-to-clipboard action whose body is an image rendered from the popup listener's table at the
 * moment of copying, wrapped in a ChartImageTransferable.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.transaction.actions.CopyToClipboardAction;

import java.awt.datatransfer.Transferable;

@SuppressWarnings("serial")
class ChartJTable$1$2 extends CopyToClipboardAction {
  final ChartPopupListener listener;

  ChartJTable$1$2(final ChartPopupListener listener, final String name) {
    super(name);
    this.listener = listener;
  }

  @Override
  protected Transferable getBody() {
    return new ChartImageTransferable(this.listener.table.renderImage());
  }
}
