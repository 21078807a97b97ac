/*
 * Wraps SplashController.start in a Runnable so the start can be handed on and run later; it adds
 * no logic.
 */
package com.solsavo.gui;

final class DeferredRunner implements Runnable {
	private SplashController target;

	DeferredRunner(SplashController splashController) {
		this.target = splashController;
	}

	@Override
	public final void run() {
		target.start();
	}
}
