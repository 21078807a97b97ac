/*
 * Parses protobuf payloads of one resolved message type from JSON, from a single binary message,
 * or from a stream of length-delimited messages. Binary parsing passes the index's extension
 * registry so that registered extensions are recognised. Every parsed message goes through wrap,
 * which subclasses can override; the parse methods are final, so that hook is the only place to
 * change their output.
 */
package com.lanrolia.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Message type at runtime.
 */
@Getter
public class DynamicMessageType {
    /**
     * Resolved message descriptor.
     */
    private final Descriptor descriptor;

    /**
     * Index of message extensions.
     */
    private final ExtensionIndex extensions;

    public DynamicMessageType(Descriptor descriptor, ExtensionIndex extensions) {
        this.descriptor = descriptor;
        this.extensions = extensions;
    }

    /**
     * Test if type is unknown when looking up message types.
     *
     * @return True for the unknown placeholder type, false for this class.
     */
    public boolean isUnknown() {
        return false;
    }

    protected Message wrap(Message message) {
        return message;
    }

    public final Message parseJson(JsonFormat.TypeRegistry typeRegistry, Reader jsonDoc) throws IOException {
        DynamicMessage.Builder messageBuilder = DynamicMessage.newBuilder(descriptor);
        JsonFormat.parser().usingTypeRegistry(typeRegistry).merge(jsonDoc, messageBuilder);
        // buildPartial does not reject missing required fields, unlike build in the delimited
        // loop.
        return wrap(messageBuilder.buildPartial());
    }

    public final Message parseFrom(InputStream doc) throws IOException {
        return wrap(DynamicMessage.parseFrom(descriptor, doc, extensions.getRegistry()));
    }

    public final List<Message> parseAll(InputStream doc, boolean multiDoc) throws IOException {
        List<Message> result = new ArrayList<>();

        if (multiDoc) {
            // A fresh builder for each message keeps fields from one message out of the next; the
            // loop stops when mergeDelimitedFrom reports end of stream.
            DynamicMessage.Builder builder;

            // Length-delimited messages until end of stream
            while ((builder = DynamicMessage.newBuilder(descriptor))
                    .mergeDelimitedFrom(doc, extensions.getRegistry())) {
                result.add(wrap(builder.build()));
            }
        } else {
            result.add(parseFrom(doc));
        }

        return result;
    }
}
