/*
 * Runnable that calls exit(0, true) on the caller's context and keeps the returned flag in
 * results[0], so the caller can read it once run finishes.
 */
package com.solsavo;

final class ExitTask implements Runnable {

	private EdtBooleanCaller context;
	private boolean[] results;

	ExitTask(EdtBooleanCaller context, boolean[] results) {
		this.context = context;
		this.results = results;
	}

	public final void run() {
		results[0] = context.context.exit(0, true);
	}
}
