/*
 * Declares callbacks for clearing a node's children and for selecting a field, a oneof member or
 * nothing.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;

public interface ProtocolBuffersNodeListener extends ProtobufNode {
    void clearChildren();

    void onFieldSelected(Descriptors.FieldDescriptor fieldDescriptor);

    void onOneofFieldSelected(Descriptors.OneofDescriptor oneofDescriptor, Descriptors.FieldDescriptor fieldDescriptor);

    void onSelectionCleared();
}
