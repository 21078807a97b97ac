/*
 * Parses protobuf messages of one fixed message type from JSON, from a single binary message, or
 * from a binary stream of messages. Dynamic message builders do the parsing, and binary parsing
 * resolves extensions through the builder's registry. Every parsed message goes through
 * postProcess, which subclasses can override; by default it returns the message unchanged.
 */
package com.xk72.protobuf;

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
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class MessageParser
{
  @Getter private final Descriptor descriptor;
  @Getter private final ExtensionRegistryBuilder registry;

  public boolean isOpen()
  {
    return false;
  }

  public final Message parseJson(JsonFormat.TypeRegistry typeRegistry, Reader json) throws IOException
  {
    Message.Builder builder = DynamicMessage.newBuilder(descriptor);
    JsonFormat.Parser parser = JsonFormat.parser().usingTypeRegistry(typeRegistry);
    parser.merge(json, builder);
    // buildPartial accepts messages with unset required fields, unlike the build call in the
    // delimited path.
    Message message = builder.buildPartial();
    return postProcess(message);
  }

  public final Message parseBinary(InputStream data) throws IOException
  {
    Message message = DynamicMessage.parseFrom(descriptor, data, registry.getRegistry());
    return postProcess(message);
  }

  public final List<Message> parseBinaryStream(InputStream data, boolean delimited) throws IOException
  {
    List<Message> messages = new ArrayList<Message>();
    if (delimited)
    {
      Message.Builder builder;
      // A fresh builder on each pass keeps messages from merging into one another;
      // mergeDelimitedFrom returns false at a clean end of stream, so an empty stream gives an
      // empty list.
      while ((builder = DynamicMessage.newBuilder(descriptor)).mergeDelimitedFrom(data, registry.getRegistry()))
      {
        Message message = builder.build();
        messages.add(postProcess(message));
      }
    }
    else
    {
      // Without delimiters the whole stream is one message, and parseBinary has already applied
      // postProcess.
      Message message = parseBinary(data);
      messages.add(message);
    }
    return messages;
  }

  // hook for subclasses to transform each parsed message
  @SuppressWarnings("unused")
  protected Message postProcess(Message message)
  {
    return message;
  }
}
