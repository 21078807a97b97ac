package com.solsavo.gui.frames;

import com.solsavo.Strings_;
import com.solsavo.text.Messages;

/**
 * A LogFrame titled with the localized error window name.
 */
public class ErrorLogFrame extends LogFrame implements FrameMarker {
   
   public ErrorLogFrame() {
      super(Messages.get(Strings_.WINDOW_ERROR_NAME));
   }
}
