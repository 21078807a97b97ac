/*
 * Listens to a source while holding only a weak reference to a target object. It hands that object
 * to the subclass's onChange with each event.
 */
package com.xk72.io;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public abstract class WeakSourceListener<T> implements PropertyChangeListener {
    private final PropertyChangeSource source;
    private final WeakReference<T> target;
    
    public WeakSourceListener(final PropertyChangeSource source, final T target) {
        this.source = source;
        this.target = new WeakReference<>(target);
    }

    public abstract void onChange(final T referent, final PropertyChangeEvent event);
    
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        final T
        referent;
        
        // The referent is read once into a local variable, so it stays reachable for the whole
        // onChange call.
        if ((referent = target.get()) != null) {
            onChange(referent, event);
        } else {
            // Once the target has been collected, the listener detaches itself on the next event.
            source.removePropertyChangeListener(this);
        }
    }
}
