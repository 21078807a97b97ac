/*
 * A request tabbed view frame whose view is a new SummaryView, built on each call to createView.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.session.SequenceNavigation;
import com.solsavo.gui.transaction.general.GeneralView;
import com.solsavo.gui.transaction.general.SummaryView;

public class SummaryViewFrame extends RequestTabbedViewFrame {
  public SummaryViewFrame(SequenceNavigation.SelectionListener session) {
    super(session);
  }

  @Override
  protected final GeneralView createView() {
    return new SummaryView();
  }
}
