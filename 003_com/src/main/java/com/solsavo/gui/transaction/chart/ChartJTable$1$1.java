/*
 * Popup-menu action carrying the given name that, when invoked, asks the table held by the popup
 * listener to export itself.
 */
package com.solsavo.gui.transaction.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
class ChartJTable$1$1 extends AbstractAction {
  final ChartPopupListener listener;

  ChartJTable$1$1(final ChartPopupListener listener, final String name) {
    super(name);
    this.listener = listener;
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    this.listener.table.export();
  }
}
