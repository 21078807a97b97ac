/*
 * Contract for the desktop hooks: handler setup for a frame, a hidden-state query and a foreground
 * request.
 */
package com.solsavo.macos.ghti;

import com.solsavo.gui.CharlesFrame;

public interface MacOSIntegration {
    void setupHandlers(CharlesFrame frame);

    boolean isHidden();

    void requestForeground2();
}
