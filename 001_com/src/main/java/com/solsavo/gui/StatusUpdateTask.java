/*
 * Shows a status message in the splash window while one exists, and in the main frame's status
 * area once SplashCloseTask has cleared it. The check happens at run time, not when the task is
 * built.
 */
package com.solsavo.gui;

final class StatusUpdateTask implements Runnable {
    private CharlesGUIContext controller;
    private String message;

    StatusUpdateTask(CharlesGUIContext charlesController, String str) {
        this.controller = charlesController;
        this.message = str;
    }

    @Override
    public final void run() {
        if (this.controller.splashWindow != null) {
            this.controller.splashWindow.showStatus(this.message);
        } else {
            CharlesFrame.getInstance().status(this.message);
        }
    }
}
