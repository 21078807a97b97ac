/*
 * Pairs a WebSocket message with the file it will be exported to.
 */
package com.solsavo.gui.transaction.actions;

import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.File;

final class WebSocketExportEntry
{
  final File file;
  WebSocketMessage message;


  WebSocketExportEntry(final File file, final WebSocketMessage message)
  {
    this.file = file;
    this.message = message;
  }
}
