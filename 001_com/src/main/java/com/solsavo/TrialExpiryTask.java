/*
 * Ends an unlicensed session for the polled context: it turns off the system proxies first, then
 * shows the time-limit message, then exits with status 0.
 */
package com.solsavo;

final class TrialExpiryTask implements Runnable {

	private ContextPollingTask context;

	TrialExpiryTask(ContextPollingTask context) {
		this.context = context;
	}

	public final void run() {
		SystemProxyManager.disableSystemProxies(context.context);
		context.context.error("This unlicensed copy of Charles will only run for 30 minutes. You may restart Charles and use it again.\n"
				+ "Charles has taken many years of development. If you continue to use Charles please support that effort and purchase a license.");
		context.context.exit(0, true);
	}

}
