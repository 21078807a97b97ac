/*
 * Read access to a message's field values by descriptor: the value, whether it is set, and how
 * many values it holds.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;

public interface FieldValueAccessor {

	Object getFieldValue(FieldDescriptor fieldDescriptor);
	boolean hasField(FieldDescriptor fieldDescriptor);
	int getValueCount(FieldDescriptor fieldDescriptor);

}
