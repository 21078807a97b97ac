/*
 * List node for a sequence of messages that all share one message type. It has no parent node or
 * field descriptor of its own; both are passed as null. Each new child starts as the type's
 * default message, built through the tree model's createField. The update and field-registration
 * hooks are empty because there is no parent to notify.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;

import java.util.List;
import java.util.Objects;

public final class DelimitedMessageListNode extends ProtobufRepeatedNode {

	private final Descriptor messageType;

	private ProtobufTreeModel factory;

	public DelimitedMessageListNode(ProtobufTreeModel tree, com.xk72.protobuf.ProtobufConfig context, String name, Descriptor messageType, List children) {
		super(tree, context, null, null, name, children);
		this.factory = Objects.requireNonNull(tree);
		this.messageType = messageType;
	}

	@Override
	public final String getTitle() {
		return "Delimited Message List";
	}

	@Override
	public final String getSummary() {
		// For example, three children give "3 messages".
		return getChildCount() + " messages";
	}

	@Override
	protected final ViewerNode createChild(String name) {
		DynamicMessage fieldValueDefault = DynamicMessage.getDefaultInstance(messageType);
		return factory.createField(getContext(), this, null, name, true, fieldValueDefault);
	}

	@Override
	public final void addField(FieldDescriptor fieldDescriptor) {
	}

	@Override
	public final void beginUpdate() {
	}
}
