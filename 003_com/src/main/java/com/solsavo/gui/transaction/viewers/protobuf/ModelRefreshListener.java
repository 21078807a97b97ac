package com.solsavo.gui.transaction.viewers.protobuf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Rebuilds an editor model whenever any watched property changes, whatever the event carries.
 */
final class ModelRefreshListener implements PropertyChangeListener {

    // INSTANCE MEMBERS

    private ProtobufEditorModel target;

    // CONSTRUCTORS

    ModelRefreshListener(ProtobufEditorModel target) {
        this.target = Objects.requireNonNull(target);
    }

    // OPERATIONS


    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // Reparse before refreshing so the view shows the newly parsed data.
        target.reparse();
        target.refreshView();
    }

}
