/*
 * Log frame titled with the localized error window name; all of its behavior comes from LogFrame.
 */
package com.solsavo.gui.frames;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

public class ErrorLogFrame extends LogFrame implements MarkerInterface {

    public ErrorLogFrame() {
        super(BundleUtils.getString(Strings_.WINDOW_ERROR_NAME));
    }

}
