package com.solsavo.model;

import java.util.EventListener;
import java.util.EventObject;

import com.xk72.util2.ListenerNotifier;

/**
 * Delivers child-added events; the listener must be a ModelChildListener, or the cast throws.
 */
final class ChildAddedDispatcher implements ListenerNotifier {
    ChildAddedDispatcher() {
    }

    @Override
    public final void notify(EventListener listener, EventObject event) {
        ((ModelChildListener)listener).modelChildAdded((ModelEvent)event);
    }
}
