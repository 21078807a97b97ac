/*
 * Base for viewers that show decoded protobuf messages as plain text. It fixes the tab title and
 * tab index, and gives subclasses formatMessages to join the parsed messages into one string for
 * display.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.io.IOException;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractProtobufTextViewer<@NonNull V extends ViewerContent>
    extends AbstractProtocolBuffersViewer<V> {

    // CONSTRUCTORS

    public AbstractProtobufTextViewer(final @NonNull Class<V> outputCls) {
        super(outputCls);
    }

    // ACCESSORS

    @Override
    public final @NonNull String getTitle() {
        return "Protobuf Text";
    }

    @Override
    public final int getTabIndex() {
        return 110;
    }


    // IMPLEMENTATION

    protected static @NonNull String formatMessages(List<Message> msgs) {
        StringBuilder out = new StringBuilder();
        boolean first = true;
        for (Message msg : msgs) {
            try {
                // The separator goes only between messages, never before the first one: three
                // messages give two separator lines, and an empty list gives an empty string.
                if (!first) {
                    out.append(
                        ">--------------------------------next message--------------------------------<\n");
                } else {
                    first = false;
                }

                TextFormat.printer().print(msg, out);

            } catch (IOException e) {
                // No-op
            }
        }
        String messageText = out.toString();

        return messageText;
    }

}
