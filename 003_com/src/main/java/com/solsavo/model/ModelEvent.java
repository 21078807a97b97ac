/*
 * Change notice for the model tree. The source is the node where the change is reported, subject
 * is an optional related node, and peripheralChange is a flag. The shorter constructors chain to
 * the three-argument one with null and false.
 */
package com.solsavo.model;

import java.util.EventObject;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ModelEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    @Getter
    private final @Nullable ModelNode2 subject;
    @Getter
    private final boolean peripheralChange;
    
    public ModelEvent(@NonNull ModelNode2 model) {
        this(model, null);
    }
    
    public ModelEvent(@NonNull ModelNode2 model, @Nullable ModelNode2 subject) {
        this(model, subject, false);
    }
    
    public ModelEvent(@NonNull ModelNode2 model, @Nullable ModelNode2 subject, boolean peripheral) {
        // EventObject rejects a null source with IllegalArgumentException, so model must not be
        // null.
        super(model);
        this.subject = subject;
        this.peripheralChange = peripheral;
    }
}
