/*
 * Forwards an event to modelDescendantChanged; the listener must be a DescendantListener and the
 * event a ModelEvent, or the casts throw.
 */
package com.solsavo.model;

import java.util.EventListener;
import java.util.EventObject;

import com.xk72.util2.ListenerNotifier;

final class DescendantChangedNotifier implements ListenerNotifier {

	@Override
	public final void notify(EventListener listener, EventObject event) {
		((DescendantListener) listener).modelDescendantChanged((ModelEvent) event);
	}

}
