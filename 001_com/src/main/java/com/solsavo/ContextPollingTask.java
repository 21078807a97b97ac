/*
 * Timer task that, on every tick while LicenseManager reports no license, runs a TrialExpiryTask
 * on the Swing event thread and blocks the timer thread until it finishes.
 */
package com.solsavo;

import java.lang.reflect.InvocationTargetException;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class ContextPollingTask extends TimerTask {
	final CharlesContext context;


    ContextPollingTask(CharlesContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        if (LicenseManager.isLicensed()) {
            return;
        }

        // Both exceptions are swallowed, so a failing or interrupted run does not stop later
        // ticks.
        try {
            SwingUtilities.invokeAndWait(new TrialExpiryTask(this));
        } catch (InvocationTargetException ignored) {
        } catch (InterruptedException ignored) {
        }
    }
}
