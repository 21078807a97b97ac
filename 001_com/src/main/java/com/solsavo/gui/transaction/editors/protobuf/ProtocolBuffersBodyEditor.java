/*
 * Turns the edited Protobuf text of a body editor back into the transaction body when the editor
 * is saved. saveEditor casts the viewer content to a ProtocolBuffersEditorContext and passes it to
 * serializeEditorText. That method reads the editor text and the parse result kept in the context,
 * and parses the text with TextFormat against the parse result's descriptor and registry. It then
 * stores the result through setBody as bytes, or through setBodyText as JSON text.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.transaction.viewers.protobuf.ParseResult;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufViewerFactory;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Protocol buffers text body editor.
 */
@Slf4j
@SuppressWarnings("serial")
public final class ProtocolBuffersBodyEditor extends ProtobufViewerFactory
{
    public ProtocolBuffersBodyEditor()
    {
        super(true);
    }

    /**
     * Returns false only when parsing or writing throws an IOException; an unchanged editor or a
     * successful write returns true. When interactive is true the failure is only logged,
     * otherwise it is also reported through CharlesContext.
     */
    private boolean serializeEditorText(final boolean interactive, @NonNull final ProtocolBuffersEditorContext context)
    {
        // isEditable reports the wrapped editor's dirty flag, so an unchanged body is left as it
        // is and nothing is parsed.
        if (context.isEditable())
        {
            try
            {
                // The text editor's current text is the whole edited body.
                final String formattedText = context.getComponentText();
                final ParseResult parseResult = context.getMessageType();
                // A complete parse result stands for a body of several length-delimited messages,
                // shown as text blocks split by a separator line.
                if (parseResult.isComplete())
                {
                    final ByteArrayOutputStream output = new ByteArrayOutputStream();

                    // Each pass parses one block. Empty text skips the loop entirely and stores an
                    // empty byte array as the body.
                    for(int startOffset = 0; startOffset < formattedText.length();)
                    {
                        final String messageText;
                        final int nextIndex = formattedText.indexOf(">--------------------------------next message--------------------------------<\n", startOffset);

                        if (nextIndex < 0)
                        {
                            // This is the last message
                            messageText = formattedText.substring(startOffset);
                            startOffset = formattedText.length();
                        }
                        else
                        {
                            messageText = formattedText.substring(startOffset, nextIndex);
                            // Resumes 79 characters after the separator's start, so the next block
                            // begins past the separator line.
                            startOffset = nextIndex + 79;
                        }
                        
                        // A fresh builder per block keeps the fields of one message from merging
                        // into the next.
                        final Message.Builder messageBuilder = DynamicMessage.newBuilder(parseResult.getDescriptor());

                        TextFormat.merge(messageText, parseResult.getMessageFactory().getRegistry(), messageBuilder);

                        // writeDelimitedTo prefixes each message with its varint length, so the
                        // concatenated output can be read back one message at a time.
                        messageBuilder.build().writeDelimitedTo(output);
                    }

                    setBody(context.getTransaction(), context.getSide(), output.toByteArray());
                }
                else
                {
                    // Single-message case: the whole text is parsed as one message of the
                    // descriptor's type.
                    final Message.Builder messageBuilder = DynamicMessage.newBuilder(parseResult.getDescriptor());

                    TextFormat.merge(formattedText, parseResult.getMessageFactory().getRegistry(), messageBuilder);

                    final Message message = messageBuilder.build();

                    // A JSON body is saved as JSON text rather than binary, as in the tree
                    // editor.
                    if (parseResult.isTruncated())
                    {
                        final String json = printJson(parseResult.getRegistry(), message);
                        setBodyText(context.getTransaction(), context.getSide(), json);
                    }
                    else
                    {
                        setBody(context.getTransaction(), context.getSide(), message.toByteArray());
                    }
                }
            }
            catch(final IOException e)
            {
                // TextFormat.ParseException is an IOException, so malformed text ends up here as
                // well as write failures.
                log.warn(e.toString(), e);

                if (!interactive)
                {
                    CharlesContext.getInstance().error("Failed to parse and serialise Protobuf message: " + e.getMessage());
                }

                return false;
            }
        }

        return true;
    }

    @Override
    protected final boolean saveEditor(final boolean interactive, @NonNull final ViewerContent viewer)
    {
        return serializeEditorText(interactive, (ProtocolBuffersEditorContext)viewer);
    }
}
