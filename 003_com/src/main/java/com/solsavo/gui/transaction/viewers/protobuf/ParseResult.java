package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Message;
import com.lanrolia.protobuf.DescriptorPoolBase;
import com.lanrolia.protobuf.ExtensionIndex;

import java.util.List;

import lombok.Getter;

/**
 * Stores the result of a protocol-buffers decoding attempt.
 */
public final class ParseResult {

    // INSTANCE MEMBERS
    
    // The descriptor pool used to resolve the protobuf message
    @Getter
    private final DescriptorPoolBase registry;

    // The descriptor of the message type
    @Getter
    private final Descriptor descriptor;

    // A message factory capable of producing the message we think this is
    @Getter
    private final ExtensionIndex messageFactory;

    @Getter
    private final boolean truncated;

    @Getter
    private final boolean complete;

    // The parsed messages
    @Getter
    private final List<Message> messages;

    // Any error that occurred
    @Getter
    private final Exception error;


    // CONSTRUCTORS

    public ParseResult(DescriptorPoolBase registry, ExtensionIndex factory, Descriptor descriptor, boolean truncated, boolean complete,
        List<Message> messages, Exception e) {
        super();
        this.registry = registry;
        this.messageFactory = factory;
        this.descriptor = descriptor;
        this.truncated = truncated;
        this.complete = complete;
        this.messages = messages;
        this.error = e;
    }


    // IMPLEMENTATION

    public final Message getFirstMessage() {
        // Returns null when nothing was parsed. The message list itself must not be null.
        return messages.isEmpty() ? null : messages.get(0);
    }

}
