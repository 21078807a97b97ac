/*
 * Holds two lookup arrays for switching over WebSocketMessage enums. Type maps TEXT to 1 and
 * ENCODED_TEXT to 2; Source maps CLIENT to 1 and SERVER to 2. Every other constant stays at 0.
 */
package com.solsavo.gui.transaction.actions;

import com.xk72.proxy.websocket.WebSocketMessage;

// Switch tables for the WebSocket message type and source enums
final class WebSocketMessageSwitchMap
{
  static final int[] $SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Source;
  static final int[] $SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type = new int[WebSocketMessage.Type.values().length];
  static
  {
    try
    {
      $SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.TEXT.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError1)
    {
    }
    try
    {
      $SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.ENCODED_TEXT.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2)
    {
    }
    // The Source array has no initializer, so it is created here after the Type entries. Each try
    // skips a constant that is missing at run time.
    $SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Source = new int[WebSocketMessage.Source.values().length];
    try
    {
      $SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Source[WebSocketMessage.Source.CLIENT.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError3)
    {
    }
    try
    {
      $SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Source[WebSocketMessage.Source.SERVER.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError4)
    {
    }
  }
}
