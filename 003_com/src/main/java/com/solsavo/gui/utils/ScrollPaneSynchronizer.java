/*
 * Keeps two scroll panes scrolled together by registering one shared ScrollBarSynchronizer on both
 * vertical and both horizontal scroll bars.
 */
package com.solsavo.gui.utils;

import javax.swing.JScrollPane;

public final class ScrollPaneSynchronizer {

  public static void linkScrollBars(JScrollPane sp1, JScrollPane sp2) {
    ScrollBarSynchronizer sync = new ScrollBarSynchronizer(sp1, sp2);

    sp1.getVerticalScrollBar().addAdjustmentListener(sync);
    sp2.getVerticalScrollBar().addAdjustmentListener(sync);
    sp1.getHorizontalScrollBar().addAdjustmentListener(sync);
    sp2.getHorizontalScrollBar().addAdjustmentListener(sync);
  }

}
