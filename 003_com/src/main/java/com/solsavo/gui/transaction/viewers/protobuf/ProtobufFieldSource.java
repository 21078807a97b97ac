package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;

/**
 * Provides values for fields of a message.
 */
public interface ProtobufFieldSource {

    // ACCESSORS

    /**
     * @return the field-descriptor for this field data-source
     */
    FieldDescriptor getDescriptor();

    /**
     * @return the current value for this field
     */
    Object getValue();


    /**
     * @return whether this is a repeated-field or not
     */
    boolean isRepeated();


    // OPERATIONS

    void refresh();

}
