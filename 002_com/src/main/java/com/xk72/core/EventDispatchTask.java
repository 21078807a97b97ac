/*
 * Packages one event, its listener list and the invoker that calls each listener into a Runnable,
 * so a dispatch can be queued and later carried out by EventListenerNotifier.dispatch.
 */
package com.xk72.core;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

final class EventDispatchTask<L extends EventListener, E extends EventObject> implements Runnable {
	private final E event;
	private final ListenerInvoker<L, E> invoker;
	private final List<? extends L> listeners;

	EventDispatchTask(E event, ListenerInvoker<L, E> invoker, List<? extends L> listeners) {
		this.event= event;
		this.invoker= invoker;
		this.listeners= listeners;
	}

	@Override
	public final void run() {
		EventListenerNotifier.dispatch(event, invoker, listeners);
	}

	@Override
	public final String toString() {
		// Describes the task only by the event's source.
		return "event from " + event.getSource();
	}
}
