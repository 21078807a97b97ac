/*
 * Creates the splash window and stores it in the shared GUI context, where tasks such as the
 * option dialog can hide and show it again, then makes it visible.
 */
package com.solsavo.gui;

import java.util.Objects;

final class SplashCreateTask implements Runnable {

    SplashCreateTask(CharlesGUIContext guiContext) {
        Objects.requireNonNull(guiContext);
        this.guiContext = guiContext;
    }

    @Override
    public void run() {
        guiContext.splashWindow = new SplashWindow();
        guiContext.splashWindow.setVisible(true);
    }

    private CharlesGUIContext guiContext;
}
