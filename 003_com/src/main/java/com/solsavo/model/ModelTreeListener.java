/*
 * Callback interface for reporting, through ModelEvent, that descendants of a model node were
 * added, removed or changed.
 */
package com.solsavo.model;

import java.util.EventListener;

public interface ModelTreeListener extends EventListener {

    public void modelDescendantAdded(ModelEvent event);
    
    public void modelDescendantRemoved(ModelEvent event);
    
    public void modelDescendantChanged(ModelEvent event);

}
