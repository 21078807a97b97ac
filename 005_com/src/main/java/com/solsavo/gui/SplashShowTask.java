/*
 * Creates the splash window and shows it. The splash is stored on the shared preferences object,
 * where the dialog tasks hide and reshow it.
 */
package com.solsavo.gui;

final class SplashShowTask implements Runnable {
    private GuiPreferences owner;

    SplashShowTask(GuiPreferences preferences) {
        this.owner = preferences;
    }

    @Override
    public final void run() {
        this.owner.splashWindow = new SplashWindow();
        this.owner.splashWindow.setVisible(true);
    }
}
