/*
 * Holds a protobuf message together with its config so both can be passed around as one value;
 * both fields are final.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Message;

import lombok.Getter;

@Getter
public final class MessageWithConfig {

	private final com.xk72.protobuf.ProtobufConfig		config;
	private final Message		message;

	public MessageWithConfig(com.xk72.protobuf.ProtobufConfig config, Message message) {
		this.config = config;
		this.message = message;
	}

}
