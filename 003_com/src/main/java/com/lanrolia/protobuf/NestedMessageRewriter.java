/*
 * Rewrites a parsed message's unknown fields so that length-delimited payloads which themselves
 * parse as messages become groups of their own unknown fields, applied recursively. wrap reads the
 * message's unknown field set, hands it to rewriteUnknownFields and rebuilds the message only when
 * a different set comes back. rewriteUnknownFields uses the inherited parseFrom to test each
 * payload and copies the original set into a builder only on the first field it changes.
 */
package com.lanrolia.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnknownFieldSet.Builder;
import com.google.protobuf.UnknownFieldSet.Field;

import lombok.SneakyThrows;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class NestedMessageRewriter extends DynamicMessageType {
    NestedMessageRewriter(
            final DescriptorPool descriptorPool,
            final Descriptor descriptor,
            final ExtensionIndex extensionIndex) {
        super(
                descriptor,
                extensionIndex);
        // The descriptor pool is null-checked here but not passed on to the superclass.
        Objects.requireNonNull(descriptorPool);
    }

    @Override
    public final boolean isUnknown() {
        return true;
    }

    @Override
    protected final Message wrap(final Message message) {
        final UnknownFieldSet oldUnknownFields, newUnknownFields;
        oldUnknownFields = message.getUnknownFields();
        newUnknownFields = rewriteUnknownFields(oldUnknownFields);
        // An identity check is enough: rewriteUnknownFields returns the very same set when it
        // changes nothing, so the message is rebuilt only when at least one field was rewritten.
        if (newUnknownFields != oldUnknownFields) {
            return message.toBuilder()
                    .setUnknownFields(newUnknownFields)
                    .build();
        } else {
            return message;
        }
    }

    /**
     * Replaces length-delimited unknown fields that parse as messages with groups
     * holding their (recursively rewritten) unknown fields.
     */
    @SneakyThrows
    private UnknownFieldSet rewriteUnknownFields(final UnknownFieldSet unknownFields) {
        Builder fieldBuilder;
        Map<Integer, Field> fieldMap;
        List<UnknownFieldSet> unknownFieldSetList;
        fieldBuilder = null;
        fieldMap = unknownFields.asMap();
        unknownFieldSetList = new ArrayList<>();
        for (Map.Entry<Integer, Field> e : fieldMap.entrySet()) {
            List<ByteString> lengthDelimitedList;
            // The list is shared across iterations, so it must be emptied before collecting the
            // parsed sets for each field number.
            unknownFieldSetList.clear();
            try {
                lengthDelimitedList = e.getValue().getLengthDelimitedList();
                for (final ByteString b : lengthDelimitedList) {
                    try (final InputStream input = b.newInput()) {
                        final Message m = parseFrom(input);
                        unknownFieldSetList.add(m.getUnknownFields());
                    }
                }
            } catch (final InvalidProtocolBufferException ignored) {
                // If any payload under a field number fails to parse, that whole number is skipped
                // and keeps its original values; for example, if field 5 has two payloads and the
                // second is invalid, field 5 is left untouched.
                continue;
            }
            // A field with no length-delimited values leaves the list empty and is never
            // rewritten.
            if (!unknownFieldSetList.isEmpty()) {
                final Field.Builder groupBuilder;
                groupBuilder = Field.newBuilder();
                for (final UnknownFieldSet value : unknownFieldSetList) {
                    groupBuilder.addGroup(rewriteUnknownFields(value));
                }
                if (fieldBuilder == null) {
                    // The builder starts as a copy of the input set and is created only on the
                    // first rewrite, so an input set with nothing to change is returned as the
                    // same instance.
                    fieldBuilder = UnknownFieldSet.newBuilder(unknownFields);
                }
                fieldBuilder.addField(e.getKey(), groupBuilder.build());
            }
        }
        if (fieldBuilder != null) {
            return fieldBuilder.build();
        }
        return unknownFields;
    }
}
