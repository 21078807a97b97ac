/*
 * Creates named daemon threads for throttled datagram sends, so queued work never keeps the JVM
 * running.
 */
package com.xk72.proxy.forwarding;

import java.util.concurrent.ThreadFactory;

final class DatagramThreadFactory implements ThreadFactory {
	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "Datagram forwarder - throttled");
		thread.setDaemon(true);
		return thread;
	}
}
