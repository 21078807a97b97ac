/*
 * Checked exception naming a message type that was not found; the name appears in the message text
 * and through a getter.
 */
package com.xk72.protobuf;

import lombok.Getter;

public class NoSuchMessageTypeException extends Exception
{
  private static final long serialVersionUID = -6461085579410133166L;

  @Getter
  private final String messageType;

  public NoSuchMessageTypeException(String messageType)
  {
    super("No message type with name '" + messageType + "' found.");
    this.messageType = messageType;
  }
}
