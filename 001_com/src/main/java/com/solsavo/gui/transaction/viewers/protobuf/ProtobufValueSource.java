/*
 * Field values, presence and repeated counts that child node creation reads from.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;

public interface ProtobufValueSource {
    Object getValue(FieldDescriptor field);

    boolean hasField(FieldDescriptor field);

    int getRepeatedCount(FieldDescriptor field);
}
