/*
 * Mirrors the client side: each chunk given to feed is parsed by an SSLRecordParser whose listener
 * is a ServerHandshakeRecorder, which writes handshake details onto the event.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.io.InputStream;
import java.io.OutputStream;

public final class ServerHandshakeStream extends com.xk72.proxy.bCjs.DPiU {

  private final SSLRecordParser recordParser;

  public ServerHandshakeStream(InputStream in, OutputStream out, com.xk72.proxy.bCjs.WgsK listener, ProxyEvent event) {
    super(in, out, listener, event);
    this.recordParser = new SSLRecordParser(new ServerHandshakeRecorder(this, event));
  }

  @Override
  protected final void feed(byte[] bytes, int length, long time) {
    this.recordParser.VJmN(bytes, 0, length);
    // The time passed on is reduced by the parser's VJmN() value after this chunk.
    super.feed(bytes, length, time - this.recordParser.VJmN());
  }
}
