/*
 * Runnable that calls JNdm() on the xxcJ instance it was given when it runs.
 */
package com.solsavo.gui;

final class IzyH implements Runnable {
	private xxcJ config;

	IzyH(final xxcJ config) {
		this.config = config;
	}

	@Override
	public final void run() {
		this.config.JNdm();
	}
}
