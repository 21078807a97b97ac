/*
 * Links the main frame to platform desktop events and reports whether the application is hidden.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;

public interface DesktopIntegration {

    void installHandlers(CharlesFrame frame);

    void requestForeground2();

    boolean isHidden();

}
