/*
 * A request tabbed view frame whose view is a new ContentView, built on each call to createView.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.session.SequenceNavigation;
import com.solsavo.gui.transaction.general.ContentView;
import com.solsavo.gui.transaction.general.GeneralView;

public class ContentViewFrame extends RequestTabbedViewFrame {
  public ContentViewFrame(SequenceNavigation.SelectionListener session) {
    super(session);
  }

  @Override
  protected final GeneralView createView() {
    return new ContentView();
  }
}
