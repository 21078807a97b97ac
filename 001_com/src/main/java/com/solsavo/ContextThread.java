/*
 * Named thread whose only work is turning off the system proxy settings for its context.
 */
package com.solsavo;

final class ContextThread extends Thread {

	private CharlesContext context;

	ContextThread(CharlesContext context, String name) {
		super(name);
		this.context = context;
	}

	public final void run() {
		SystemProxyManager.disableSystemProxies(context);
	}

}
