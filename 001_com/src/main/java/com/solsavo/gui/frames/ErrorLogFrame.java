/*
 * A LogFrame titled with the localized error-window name from the bundle.
 */
package com.solsavo.gui.frames;

import com.solsavo.Strings_;
import com.solsavo.i18n.BundleUtils;

public class ErrorLogFrame extends LogFrame implements TableRowMarker {
    public ErrorLogFrame() {
        super(BundleUtils.getString(Strings_.WINDOW_ERROR_NAME));
    }
}
