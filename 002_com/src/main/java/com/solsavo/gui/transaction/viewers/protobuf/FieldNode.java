/*
 * Common view of a field node: its value, its descriptor, whether it repeats, and a way to clear
 * it.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;

public interface FieldNode {

	Object getValue();
	FieldDescriptor getFieldDescriptor();

	boolean isRepeated();

	void clear();

}
