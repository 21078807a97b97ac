/*
 * Wraps a listener behind a weak reference, so registering the wrapper with a source does not keep
 * the real listener reachable.
 */
package com.xk72.io;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public final class WeakPropertyChangeListener implements PropertyChangeListener {
    private final PropertyChangeSource source;
    private final WeakReference<PropertyChangeListener> listenerRef;
    
    public WeakPropertyChangeListener(final PropertyChangeSource source, final PropertyChangeListener listener) {
        this.source = source;
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        final PropertyChangeListener listener;
        
        // Each event goes to the listener while it is still reachable.
        if ((listener = this.listenerRef.get()) != null) {
            listener.propertyChange(event);
        } else {
            // Once the listener has been collected, the wrapper removes itself on the next event
            // it receives. Until then the source still holds the wrapper.
            this.source.removePropertyChangeListener(this);
        }
    }
}
