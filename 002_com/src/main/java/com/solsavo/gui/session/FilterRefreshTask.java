/*
 * Adapts the frame's sequence filter to Refreshable: each refresh() call re-runs
 * triggerSequenceFilter on the frame.
 */
package com.solsavo.gui.session;

import java.util.Objects;

final class FilterRefreshTask implements Refreshable {
   private AbstractSessionFrame frame;

   FilterRefreshTask(AbstractSessionFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void refresh() {
      this.frame.triggerSequenceFilter();
   }
}
