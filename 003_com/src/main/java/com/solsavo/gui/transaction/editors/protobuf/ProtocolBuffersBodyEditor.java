package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.lib.EditorState;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageInfo;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersBodyViewer;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.text.JTextComponent;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public final class ProtocolBuffersBodyEditor extends ProtocolBuffersBodyViewer {

	/**
	 * Default constructor
	 */
	public ProtocolBuffersBodyEditor() {
		super(Boolean.TRUE);
	}

	private boolean writeEditedBody(final boolean silent, @NonNull final ProtobufTreeEditorState copy) {
		// Only a nested state is parsed and written; any other state returns true with nothing
		// written.
		if (copy.isNested())
		try {
			/*
			 * (1) Read the message from the text view.
			 * (2) Parse the text to a Protobuf message.
			 * (3) Serialise the message.
			 */
			final String text = ((JTextComponent)copy.getTextComponent()).getText();
			/*
			 * Several messages are separated by marker lines and written length-delimited.
			 */
			final ProtobufMessageInfo messageInfo;
			if ((messageInfo = copy.getViewer()).isComplete()) {
				/*
				 * Build the protobuf message(s) and create the output stream.
				 */
				final ByteArrayOutputStream stream = new ByteArrayOutputStream();
				/*
				 * Split the protobuf messages so they can be written separately.
				 */
				int offset = 0;
	        	// Empty text skips the loop and writes an empty body. A marker at the very end
	        	// adds no extra message.
	        	while (offset < text.length()) {
	        		/*
	        		 * Read the next chunk of text between either the start
	        		 * or previous marker and the next one, if one exists.
	        		 */
	        		final String chunk;
	        		// Each marker splits the text, so two markers in a row give an empty chunk,
	        		// which is written as an empty message.
	        		int next = text.indexOf(">--------------------------------next message--------------------------------<\n", offset);
		            if (next < 0) {
		            	chunk = text.substring(offset);
		            	offset = text.length();
		            }
		            else {
		            	chunk = text.substring(offset, next);
		                // The marker is 79 characters long, including its newline (1 + 32 + 12 +
		                // 32 + 1 + 1), so the next chunk starts just after it.
		                offset = next + 79;
		            }
	            	/*
		             * Parse text into a protobuf message.
		             */
	            	final Message.Builder builder = DynamicMessage.newBuilder(messageInfo.getDescriptor());
	                // A text syntax error throws TextFormat.ParseException, an IOException, which
	                // is caught below.
	                TextFormat.merge(chunk, messageInfo.getMessageFactory().getExtensionRegistry(), builder);
	                // Each message gets a varint length prefix, so they can be read back one at a
	                // time from the concatenated bytes.
	                builder.build().writeDelimitedTo(stream);
	        	}
	        	/*
	        	 * Write the messages as bytes.
	        	 */
	        	writeBytes(copy.getTransaction(), copy.getSide(), stream.toByteArray());
	        }
			else {
				/*
	        	 * Parse text into a protobuf message.
	        	 */
	        	final Message.Builder builder = DynamicMessage.newBuilder(messageInfo.getDescriptor());
	        	TextFormat.merge(text, messageInfo.getMessageFactory().getExtensionRegistry(), builder);
	        	final Message message = builder.build();
	        	/*
	        	 * If the message is truncated, write its printed form instead of bytes.
	        	 */
	        	if (messageInfo.isTruncated()) {
					// The printed form is JSON from printJson, not the text format that was
					// parsed.
					final String printed = printJson(messageInfo.getRegistry(), message);
		        	writeText(copy.getTransaction(), copy.getSide(), printed);
	        	}
	        	else {
	        		/*
		        	 * Write the message as bytes.
		        	 */
		        	writeBytes(copy.getTransaction(), copy.getSide(), message.toByteArray());
	        	}
	        }
		} catch (final IOException e) {
			log.warn(e.toString(), e);
			// Silent mode suppresses only the error dialog; the failure is still logged and
			// reported as false.
			if (!silent) CharlesContext.getInstance().error("Failed to parse and serialise Protobuf message: " + e.getMessage());
			return false;
		}
	    return true;
	}

	@Override
	protected final boolean writeEditedBody(final boolean silent, @NonNull final EditorState copy) {
		// The copy must be a ProtobufTreeEditorState, or the cast throws ClassCastException.
		return writeEditedBody(silent, (ProtobufTreeEditorState)copy);
	}

}
