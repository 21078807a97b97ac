package com.xk72.protobuf;

/**
 * Message source that also supplies a parser when no message type is given.
 */
public final class DescriptorPool extends ProtobufMessageSource
{
  public DescriptorPool(DescriptorSetSource... sources)
  {
    super(null, sources);
  }

  @Override
  public final MessageParser getParser(String messageType)
  {
    // A null type name falls back to a parser built on the type named Unknown.
    if (messageType == null)
      return unknownMessageParser();
    else
      return super.getParser(messageType);
  }

  private ValueConverter unknownMessageParser()
  {
    try
    {
      // parser based on the "Unknown" message type
      return new ValueConverter(this, getDescriptor("Unknown"), getExtensionRegistry());
    }
    catch (NoSuchMessageTypeException e)
    {
      // If there is no Unknown type, the failure comes back as an unchecked exception.
      throw new RuntimeException(e);
    }
  }
}
