/*
 * Delivers descendant-added events, casting the listener to DescendantListener and the event to
 * ModelEvent; any other listener type makes the cast throw.
 */
package com.solsavo.model;

import java.util.EventListener;
import java.util.EventObject;

import com.xk72.util2.ListenerNotifier;

final class DescendantAddedDispatcher implements ListenerNotifier {
    DescendantAddedDispatcher() {
    }

    @Override
    public final void notify(EventListener listener, EventObject event) {
        ((DescendantListener)listener).modelDescendantAdded((ModelEvent)event);
    }
}
