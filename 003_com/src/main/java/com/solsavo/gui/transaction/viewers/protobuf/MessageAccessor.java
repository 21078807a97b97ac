package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;

/** reads the field values that child nodes are built from */
public interface MessageAccessor {

    /**
     * Repeated fields give a List, which callers cast.
     */
    Object getValue(Descriptors.FieldDescriptor field);

    /**
     * returns <code>true</code> if the field is set
     */
    boolean isSet(Descriptors.FieldDescriptor field);

    /**
     * returns the number of values of the field
     */
    int getCount(Descriptors.FieldDescriptor field);

}
