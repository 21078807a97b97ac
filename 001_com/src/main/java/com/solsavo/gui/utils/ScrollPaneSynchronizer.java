/*
 * Keeps two scroll panes scrolled together by registering one shared ScrollBarSyncListener on all
 * four of their scroll bars. The sharing lets its syncing flag suppress the echo from every bar.
 */
package com.solsavo.gui.utils;

import javax.swing.JScrollPane;

public final class ScrollPaneSynchronizer {
   public static void synchronize(JScrollPane first, JScrollPane second) {
      ScrollBarSyncListener syncListener = new ScrollBarSyncListener(first, second);
      first.getVerticalScrollBar().addAdjustmentListener(syncListener);
      second.getVerticalScrollBar().addAdjustmentListener(syncListener);
      first.getHorizontalScrollBar().addAdjustmentListener(syncListener);
      second.getHorizontalScrollBar().addAdjustmentListener(syncListener);
   }
}
