package com.solsavo.model;

import java.util.EventListener;
import java.util.EventObject;

import com.xk72.util2.ListenerNotifier;

/**
 * The listener must be a ModelListener and the event a ModelEvent, or the casts throw.
 */
final class ChildRemovedNotifier implements ListenerNotifier {

	@Override
	public final void notify(EventListener listener, EventObject event) {
		((ModelListener) listener).modelChildRemoved((ModelEvent) event);
	}

}
