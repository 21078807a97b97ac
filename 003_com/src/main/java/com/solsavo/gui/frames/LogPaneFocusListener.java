/*
 * Hides the caret of the read-only log area each time the area gains focus, so no blinking
 * insertion point appears in the log.
 */
package com.solsavo.gui.frames;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

final class LogPaneFocusListener extends FocusAdapter
{
   private LogFrame logFrame;
   
   LogPaneFocusListener(LogFrame frame)
   {
      Objects.requireNonNull(frame);
      this.logFrame = frame;
   }
   
   @Override
   public final void focusGained(FocusEvent e)
   {
      logFrame.logPane.getCaret().setVisible(false);
   }
}
