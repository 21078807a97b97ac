/*
 * Creates a new splash window and stores it on the controller, where StatusUpdateTask and
 * SplashCloseTask read it, then makes it visible.
 */
package com.solsavo.gui;

final class SplashShowTask implements Runnable {
    private CharlesGUIContext controller;

    SplashShowTask(CharlesGUIContext charlesController) {
        this.controller = charlesController;
    }

    @Override
    public final void run() {
        this.controller.splashWindow = new SplashWindow();
        this.controller.splashWindow.setVisible(true);
    }
}
