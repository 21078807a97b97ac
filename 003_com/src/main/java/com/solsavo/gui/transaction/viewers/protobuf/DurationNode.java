/*
 * Renders a message with an int64 seconds field and an int32 nanos field as readable text, such as
 * "1 hour 2 minutes 5 seconds". The constructor looks up both field descriptors once. computeText
 * then reads their current values through getNumber from this node's child nodes, so edits made in
 * the tree show up once the text is recomputed.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.lanrolia.protobuf.ExtensionIndex;

import java.util.Objects;

public final class DurationNode extends FieldNode {

    private final Descriptors.FieldDescriptor secondsField;

    private final Descriptors.FieldDescriptor nanosField;

    public DurationNode(final ProtobufTreeModel model, final ExtensionIndex registry, final ProtocolBuffersNodeListener parent, final Descriptors.FieldDescriptor field, final String label, final boolean absent, final Message message) {
        super(Objects.requireNonNull(model), registry, parent, field, label, absent, message);
        // matchScalarField keeps a descriptor only when its type matches and it is neither an
        // extension nor repeated; otherwise it stores null.
        this.secondsField = matchScalarField(Descriptors.FieldDescriptor.Type.INT64, message.getDescriptorForType().findFieldByName("seconds"));
        this.nanosField = matchScalarField(Descriptors.FieldDescriptor.Type.INT32, message.getDescriptorForType().findFieldByName("nanos"));
    }

    @Override
    protected final String computeText() {
        // The duration is formatted only when isRepeated is true; otherwise the base text is
        // returned.
        if (!isRepeated()) {
            return super.computeText();
        }
        final Number _secondsField = getNumber(secondsField);
        final Number _nanosField = getNumber(nanosField);
        // A field that has no child node counts as 0.
        long seconds = (_secondsField == null ? 0L : _secondsField.longValue());
        int nanos = (_nanosField == null ? 0 : _nanosField.intValue());
        StringBuilder sb = new StringBuilder();

        boolean neg = false;

        // work with the magnitude and remember the sign
        if (seconds < 0 || (seconds == 0 && nanos < 0)) {
            // Both parts are negated so the rest of the method works on the magnitude. For
            // example, seconds -1 with nanos -500000000 becomes 1 and 500000000, which prints
            // "Negative 1.500 seconds".
            neg = true;
            seconds = -seconds;
            nanos = -nanos;
        }

        // These loops move nanos into 0..999999999 by borrowing from or carrying into seconds. For
        // example, seconds 2 with nanos -300000000 becomes 1 and 700000000.
        while (nanos < 0) {
            seconds--;
            nanos += 1000000000;
        }

        while (nanos >= 1000000000) {
            seconds++;
            nanos -= 1000000000;
        }

        final int nanos2 = nanos;

        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        // A year counts as 365 days. For example, 3725 seconds gives 62 minutes and 1 hour, and
        // after the remainders below it prints "1 hour 2 minutes 5 seconds".
        long years = days / 365;

        seconds %= 60;
        minutes %= 60;
        hours %= 24;
        days %= 365;

        if (neg) {
            sb.append("Negative ");
        }
        if (years > 0) {
            sb.append(years);
            if (years == 1) {
                sb.append(" year ");
            } else {
                sb.append(" years ");
            }
        }
        if (days > 0) {
            sb.append(days);
            if (days == 1) {
                sb.append(" day ");
            } else {
                sb.append(" days ");
            }
        }
        if (hours > 0) {
            sb.append(hours);
            if (hours == 1) {
                sb.append(" hour ");
            } else {
                sb.append(" hours ");
            }
        }
        if (minutes > 0) {
            sb.append(minutes);
            if (minutes == 1) {
                sb.append(" minute ");
            } else {
                sb.append(" minutes ");
            }
        }
        // Seconds are always printed, even when 0, and always with the plural word.
        if (nanos2 == 0) {
            sb.append(seconds);
            sb.append(" seconds");
        } else {
            sb.append(seconds);
            sb.append(".");

            String frac;
            // The fraction uses the shortest width of 3, 6 or 9 zero-padded digits that loses no
            // precision: 500000000 gives "500", 1000 gives "000001" and 1500 gives "000001500".
            if (nanos2 % 1000000 == 0) {
                frac = String.format("%03d", nanos2 / 1000000);
            } else if (nanos2 % 1000 == 0) {
                frac = String.format("%06d", nanos2 / 1000);
            } else {
                frac = String.format("%09d", nanos2);
            }

            sb.append(frac);
            sb.append(" seconds");
        }

        return sb.toString();
    }
}
