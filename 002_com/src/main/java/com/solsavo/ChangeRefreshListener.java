/*
 * Property-change listener that ignores the event's contents and calls refresh on the ChangeTarget
 * given at construction for every change it receives.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ChangeRefreshListener implements PropertyChangeListener {

    private ChangeTarget target;

    ChangeRefreshListener(ChangeTarget target) {
        super();

        this.target = target;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        target.refresh();
    }
}
