/*
 * A viewer node that holds protobuf fields and is notified when a field, its children, its value
 * or a oneof selection changes.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;

public interface ProtobufFieldContainer extends ViewerNode {

	void fieldChanged(FieldDescriptor field);

	void childrenChanged();

	void valueChanged();

	void oneofChanged(OneofDescriptor oneof, FieldDescriptor field);

}
