/*
 * On any property change, redisplays the switcher's current transaction on its current side, does
 * nothing while no transaction is set, and ignores a ViewChangeFailedException.
 */
package com.solsavo.gui.transaction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ViewChangeListener implements PropertyChangeListener {
  private TransactionViewerTabs switcher;

  ViewChangeListener(final TransactionViewerTabs switcher) {
    this.switcher = switcher;
  }

  @Override
  public final void propertyChange(final PropertyChangeEvent evt) {
    if (switcher.exchange != null) {
      try {
        switcher.setTransaction(switcher.exchange, switcher.side);
      }
      catch (final ViewChangeFailedException vcfe) {}
    }
  }
}
