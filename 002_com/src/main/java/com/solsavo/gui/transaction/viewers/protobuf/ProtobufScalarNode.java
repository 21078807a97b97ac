/*
 * A base for message-backed list nodes that read individual scalar fields. It adds two helpers:
 * one selects a plain singular field of a given type, and the other reads a field's current
 * numeric value from its child node.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.Type;
import com.google.protobuf.Message;
import com.xk72.protobuf.ProtobufContext;

public abstract class ProtobufScalarNode extends ListNode {

	public ProtobufScalarNode(ProtobufTreeModel model, ProtobufContext context, ProtobufFieldContainer parent, FieldDescriptor field, String name, boolean present, Message message) {
		super(model, context, parent, field, name, present, message);
	}

	/** Returns the field only if it has the given type and is neither an extension nor repeated. */
	protected static FieldDescriptor findSingularField(Type type, FieldDescriptor field) {
		if ((field.getType() != type) || field.isExtension() || field.isRepeated()) {
			return null;
		}
		return field;
	}

	protected final Number getNumberValue(FieldDescriptor field) {
		FieldNode fieldNode = getFieldNode(field);
		// A missing child node yields null. A non-numeric value makes the cast throw
		// ClassCastException.
		if (fieldNode == null) {
			return null;
		}
		return (Number) fieldNode.getValue();
	}

}
