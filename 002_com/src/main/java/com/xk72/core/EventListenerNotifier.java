package com.xk72.core;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Delivers events to listeners on the event dispatch thread: directly when called there, else
 * later through an EventDispatchTask, with a copy of the listener list.
 */
@Slf4j
public class EventListenerNotifier implements EventDispatcher {

	@Override
	public <L extends EventListener, E extends EventObject> void fire(final E event, final ListenerInvoker<L, E> invoker,
			final List<? extends L> listeners) {
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		if (EventQueue.isDispatchThread()) {
			dispatch(event, invoker, listeners);
		} else {
			EventQueue.invokeLater(new EventDispatchTask<L, E>(event, invoker, new ArrayList<L>(listeners)));
		}
	}

	/**
	 * Delivers the event to each listener in turn; a listener that throws does not keep the event
	 * from the others.
	 */
	static <L extends EventListener, E extends EventObject> void dispatch(E event, ListenerInvoker<L, E> invoker,
			List<? extends L> listeners) {
		for (L listener : listeners) {
			try {
				invoker.invoke(listener, event);
			} catch (RuntimeException e) {
				log.warn("Event listener failed for " + event, e);
			}
		}
	}
}
