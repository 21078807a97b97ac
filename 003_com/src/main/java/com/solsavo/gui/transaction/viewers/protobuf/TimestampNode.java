/*
 * Field node that finds the seconds and nanos fields of its message's descriptor when it is built.
 * For repeated nodes, it renders the seconds as a long-format UTC date and time.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import com.lanrolia.protobuf.ExtensionIndex;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimestampNode extends FieldNode {
    private final FieldDescriptor secondsField;
    private final FieldDescriptor nanosField;

    public TimestampNode(ProtobufTreeModel parent, ExtensionIndex extensionIndex, ProtocolBuffersNodeListener listener, FieldDescriptor field, String name, boolean repeated, Message message) {
        super(parent, extensionIndex, listener, field, name, repeated, message);
        // Fields are looked up by name and passed to matchScalarField with the expected scalar
        // type: INT64 for seconds, INT32 for nanos.
        this.secondsField = matchScalarField(Descriptors.FieldDescriptor.Type.INT64, message.getDescriptorForType().findFieldByName("seconds"));
        this.nanosField = matchScalarField(Descriptors.FieldDescriptor.Type.INT32, message.getDescriptorForType().findFieldByName("nanos"));
    }

    @Override
    protected final String computeText() {
        if (!isRepeated()) {
            return super.computeText();
        }
        Number secondsObject = getNumber(this.secondsField);
        Number nanosObject = getNumber(this.nanosField);
        // A missing value counts as zero, so an empty message shows the epoch; seconds 90 becomes
        // 90000 milliseconds for the Date.
        long seconds = secondsObject == null ? 0L : secondsObject.longValue();
        int iNanos = nanosObject == null ? 0 : nanosObject.intValue();
        Date date = new Date(seconds * 1000);
        // The long format is set to UTC instead of the default zone, so the same record reads the
        // same on any machine.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
