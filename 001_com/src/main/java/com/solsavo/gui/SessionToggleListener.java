/*
 * Item listener that calls the proxy manager's qpgr(true) when its control is selected and
 * qpgr(false) when it is deselected.
 */
package com.solsavo.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SessionToggleListener implements ItemListener {
  private com.solsavo.cUBq proxyManager;

  private eGHi parent;

  SessionToggleListener(final eGHi parent,
                               final com.solsavo.cUBq proxyManager) {
    super();

    this.parent = parent;
    this.proxyManager = proxyManager;
  }

  @Override
  public final void itemStateChanged(final ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      // qpgr(true) is skipped when EpSJ() already returns true, while deselection calls
      // qpgr(false) every time.
      if (!proxyManager.EpSJ()) {
        proxyManager.qpgr(true);
      }
    } else {
      proxyManager.qpgr(false);
    }
  }
}
