/*
 * Answers field queries straight from a protobuf Message: each value, presence check and
 * repeated-value count is delegated to the matching Message method.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.util.Objects;

final class MessageFieldAccessor implements FieldValueAccessor {

	/**
	 * The message that every query reads from.
	 */
	private Message message;

	MessageFieldAccessor(ListNode node, Message message) {
		this.message = message;
		Objects.requireNonNull(node);
	}

	@Override
	public final Object getFieldValue(FieldDescriptor field) {
		return this.message.getField(field);
	}

	@Override
	public final boolean hasField(FieldDescriptor field) {
		return this.message.hasField(field);
	}

	@Override
	public final int getValueCount(FieldDescriptor field) {
		return this.message.getRepeatedFieldCount(field);
	}

}
