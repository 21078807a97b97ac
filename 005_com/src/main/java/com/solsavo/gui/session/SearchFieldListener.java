/*
 * Refreshes the frame's node filter on every change to the search field's document, whether text
 * is inserted, removed or its attributes change. Each keystroke therefore causes its own refresh.
 */
package com.solsavo.gui.session;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SearchFieldListener implements DocumentListener {

  private AbstractSessionFrame frame;

  SearchFieldListener(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void changedUpdate(DocumentEvent e) {
    frame.refreshFilter();
  }

  @Override
  public final void insertUpdate(DocumentEvent e) {
    frame.refreshFilter();
  }

  @Override
  public final void removeUpdate(DocumentEvent e) {
    frame.refreshFilter();
  }

}
