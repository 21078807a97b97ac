/*
 * Runs as a timer task that, while no licence has been accepted, hands a TrialExpiryTask to the
 * Swing event thread and waits for it to finish.
 */
package com.solsavo;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class ConfigCheckTask extends TimerTask {
	final CharlesContext context;

	ConfigCheckTask(CharlesContext context) {
		this.context = Objects.requireNonNull(context);
	}

	@Override
	public final void run() {
		// Does nothing once a licence has been accepted.
		if (LicenseManager.isLicensed()) return;

		try {
			// invokeAndWait blocks this timer thread until the task completes, so runs cannot
			// overlap. If the task fails or the wait is interrupted, the exception is dropped and
			// the run ends.
			SwingUtilities.invokeAndWait(new TrialExpiryTask(this));
		} catch (InvocationTargetException e) {
		} catch (InterruptedException e) {
		}

	}
}
