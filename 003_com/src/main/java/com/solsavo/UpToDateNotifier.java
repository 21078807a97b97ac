/*
 * Tells the user, when run, that the installed version is the latest.
 */
package com.solsavo;

final class UpToDateNotifier implements Runnable {
	@Override
	public final void run() {
		CharlesContext.getInstance().info("Charles Update Check", "You have the latest version of Charles.");
	}
}
