package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Message;
import com.lanrolia.protobuf.ExtensionIndex;

import lombok.Getter;

/**
 * Stores a protobuf message along with its message-factory
 */
public final class ParsedMessage {

    // INSTANCE MEMBERS

    @Getter
    private final ExtensionIndex messageFactory;

    /**
     * The factory is kept with the message so nodes built from it use the same extensions.
     */
    @Getter
    private final Message message;


    // CONSTRUCTORS

    public ParsedMessage(ExtensionIndex factory, Message message) {
        this.messageFactory = factory;
        this.message = message;
    }
}
