/*
 * Switches the transaction view panel to the tab index carried by a property change event. The
 * event's new value must be a non-null Integer, because it is unboxed to pick the tab.
 */
package com.solsavo.gui.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TransactionViewListener implements PropertyChangeListener {

  private SessionFrame frame;

  TransactionViewListener(SessionFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent evt) {
    int tabIndex = (Integer) evt.getNewValue();
    frame.transactionViewPanel.selectTab(tabIndex);
  }

}
