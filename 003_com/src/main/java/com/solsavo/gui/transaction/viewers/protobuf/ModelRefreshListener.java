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
        // The pool is emptied and then filled again from the saved descriptors.
        target.reset();
        target.createPool();
    }

}
