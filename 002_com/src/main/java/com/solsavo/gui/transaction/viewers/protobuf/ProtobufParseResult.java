/*
 * Holds the outcome of parsing protobuf data in final fields: the descriptor source, message
 * descriptor, parse context, completion and truncation flags, the decoded messages and any error.
 * Lombok generates a getter for each field.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.xk72.protobuf.DescriptorSource;
import com.xk72.protobuf.ParseContext;

import java.util.List;

import lombok.Getter;

@Getter
public final class ProtobufParseResult {
  private final DescriptorSource source;
  private final Descriptors.Descriptor descriptor;
  private final ParseContext context;
  private final boolean complete;
  private final boolean truncated;
  private final List<Message> messages;
  private final Exception error;

  public ProtobufParseResult(
      DescriptorSource source,
      ParseContext context,
      Descriptors.Descriptor descriptor,
      boolean complete,
      boolean truncated,
      List<Message> messages,
      Exception error) {
    this.source = source;
    this.context = context;
    this.descriptor = descriptor;
    this.complete = complete;
    this.truncated = truncated;
    this.messages = messages;
    this.error = error;
  }

  /**
   * Returns null for an empty list rather than throwing; messages itself must not be null.
   */
  public final Message getFirstMessage() {
    return messages.isEmpty() ? null : messages.get(0);
  }
}
