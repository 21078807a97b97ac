/*
 * Closes the controller's splash window and clears the field, so later status messages go to the
 * main frame instead.
 */
package com.solsavo.gui;

final class SplashCloseTask implements Runnable {
    private CharlesGUIContext controller;

    SplashCloseTask(CharlesGUIContext charlesController) {
        this.controller = charlesController;
    }

    @Override
    public final void run() {
        this.controller.splashWindow.close();
        this.controller.splashWindow = null;
    }
}
