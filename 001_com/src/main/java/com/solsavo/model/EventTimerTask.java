/*
 * When a Timer runs this task, it passes the ProxyEvent stored at construction to the listener's
 * beginTransaction, so that step happens later on the timer's thread.
 */
package com.solsavo.model;

import com.xk72.proxy.ProxyEvent;

import java.util.TimerTask;

final class EventTimerTask extends TimerTask {

	EventTimerTask(TransactionProxyListener dispatcher, ProxyEvent event) {
		this.dispatcher = dispatcher;
		this.event = event;
	}

	private TransactionProxyListener dispatcher;

	private ProxyEvent event;

	@Override
	public final void run() {
		dispatcher.beginTransaction(event);
	}

}
