/*
 * Tells the splash window held by the GUI context to show the registration status. Main runs this
 * on the event thread.
 */
package com.solsavo.main;

import com.solsavo.gui.CharlesGUIContext;

final class RegistrationStatusTask implements Runnable {

    private Main me;

    RegistrationStatusTask(Main main) {
        this.me = main;
    }

    @Override
    public final void run() {
        CharlesGUIContext.getInstance().getSplashWindow().showRegistrationStatus();
    }

}
