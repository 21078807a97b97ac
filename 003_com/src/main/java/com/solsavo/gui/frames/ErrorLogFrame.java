package com.solsavo.gui.frames;

import com.solsavo.Strings_;
import com.solsavo.bundle.StringResources;

/**
 * Log window titled with the error window name.
 */
public class ErrorLogFrame extends LogFrame implements MarkerInterface {

    public ErrorLogFrame() {
        super(StringResources.getString2(Strings_.WINDOW_ERROR_NAME));
    }

}
