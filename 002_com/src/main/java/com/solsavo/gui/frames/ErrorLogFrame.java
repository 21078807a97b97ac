/*
 * A LogFrame titled with the localized error-window name and tagged with FrameMarker.
 */
package com.solsavo.gui.frames;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

public class ErrorLogFrame extends LogFrame implements FrameMarker {
   
   public ErrorLogFrame() {
      super(BundleUtils.getString(Strings_.WINDOW_ERROR_NAME));
   }
}
