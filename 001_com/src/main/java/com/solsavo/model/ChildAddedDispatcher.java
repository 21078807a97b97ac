package com.solsavo.model;

import java.util.EventListener;
import java.util.EventObject;

import com.xk72.util2.ListenerNotifier;

/**
 * Delivers child-added events; the listener must be a ModelListener, or the cast throws.
 */
final class ChildAddedDispatcher implements ListenerNotifier {
    ChildAddedDispatcher() {
    }

    @Override
    public final void notify(EventListener listener, EventObject event) {
        ((ModelListener)listener).modelChildAdded((ModelEvent)event);
    }
}
