package com.solsavo.gui.transaction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ViewChangeListener implements PropertyChangeListener {
  private ViewerSwitcher switcher;

  ViewChangeListener(final ViewerSwitcher switcher) {
    this.switcher = switcher;
  }

  @Override
  public final void propertyChange(final PropertyChangeEvent evt) {
    if (switcher.transaction != null) {
      try {
        switcher.setTransaction(switcher.transaction, switcher.side);
      }
      catch (final ViewChangeFailedException vcfe) {}
    }
  }
}
