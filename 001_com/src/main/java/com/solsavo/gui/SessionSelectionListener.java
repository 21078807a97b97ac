/*
 * Item listener that links a selectable control to the proxy manager's current session. On
 * selection it passes the session of the selected frame to cUBq.qpgr, but only if that frame is a
 * SessionFrame. On deselection it clears the session with null.
 */
package com.solsavo.gui;

import com.solsavo.gui.session.SessionFrame;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SessionSelectionListener implements ItemListener {
  private CharlesFrame charlesFrame;

  private com.solsavo.cUBq proxyManager;

  private eGHi parent;

  SessionSelectionListener(final eGHi parent,
                                  final CharlesFrame charlesFrame,
                                  final com.solsavo.cUBq proxyManager) {
    super();

    this.parent = parent;
    this.charlesFrame = charlesFrame;
    this.proxyManager = proxyManager;
  }

  @Override
  public final void itemStateChanged(final ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      final com.solsavo.gui.lib.eGHi frame;
      // If no frame is selected or the selected frame is not a SessionFrame, nothing is called and
      // the manager keeps its previous session.
      if ((frame = charlesFrame.getSelectedFrame()) != null) {
        if (frame instanceof SessionFrame) {
          proxyManager.qpgr(((SessionFrame)frame).getSession());
        }
      }
    } else {
      // Null is sent only when xyvR() is non-null, so qpgr is skipped if nothing is set. The cast
      // selects the HKxp overload for the null argument.
      if (proxyManager.xyvR() != null) {
        proxyManager.qpgr((com.solsavo.model.HKxp)null);
      }
    }
  }
}
