/*
 * Answers the same field queries from a ListNode's child field nodes, so results reflect whatever
 * those nodes currently hold.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;

import java.util.Objects;

final class NodeFieldAccessor implements FieldValueAccessor {

	private ListNode node;

	NodeFieldAccessor(ListNode listNode) {
		this.node = listNode;
		Objects.requireNonNull(listNode);
	}

	@Override
	public final Object getFieldValue(FieldDescriptor field) {
		// The value is computed by the list node from the field's child node.
		return node.fieldValue(field, node.getFieldNode(field));
	}

	@Override
	public final boolean hasField(FieldDescriptor field) {
		return node.getFieldNode(field).hasValue();
	}

	@Override
	public final int getValueCount(FieldDescriptor field) {
		FieldNode fieldNode = node.getFieldNode(field);
		// Only repeated field nodes report a count, one per child. Any other field node counts as
		// one value, even when hasField is false.
		if (fieldNode instanceof AbstractRepeatedFieldNode) {
			return ((AbstractRepeatedFieldNode) fieldNode).getChildCount();
		}
		return 1;
	}

}
