/*
 * A Runnable that applies a find panel's search to the transaction view, but only while that view
 * is the one the frame shows.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.find.FindPanel;

final class FindPanelUpdater implements Runnable {

  private FindPanel find;
  private SessionFrame frame;

  FindPanelUpdater(SessionFrame frame, FindPanel find) {
    this.frame = frame;
    this.find = find;
  }

  @Override
  public final void run() {
    // When any other view panel is current, the run does nothing and the find is not kept for
    // later.
    if (frame.getCurrentViewPanel() == frame.transactionViewPanel) {
      frame.transactionViewPanel.applyFind(this.find);
    }
  }

}
