/*
 * Listener for model events: a child was added, a child was removed, or the model changed.
 */
package com.solsavo.model;

import java.util.EventListener;

public interface ModelListener extends EventListener {
    public abstract void modelChildAdded(ModelEvent event);

    public abstract void modelChildRemoved(ModelEvent event);

    public abstract void modelChanged(ModelEvent event);
}
