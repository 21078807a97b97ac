/*
 * Passes each chunk given to feed first through an SSLRecordParser built around a DvsS listener,
 * then on to the parent's feed.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.io.InputStream;
import java.io.OutputStream;

public final class ClientHandshakeStream extends com.xk72.proxy.bCjs.HLAk {

  private final SSLRecordParser recordParser;

  public ClientHandshakeStream(InputStream in, OutputStream out, com.xk72.proxy.bCjs.WgsK listener, ProxyEvent event) {
    super(in, out, listener, event);
    this.recordParser = new SSLRecordParser(new DvsS(this, event));
  }

  @Override
  protected final void feed(byte[] bytes, int length, long time) {
    this.recordParser.VJmN(bytes, 0, length);
    // The time handed on is reduced by the value the parser's VJmN() returns after parsing this
    // chunk.
    super.feed(bytes, length, time - this.recordParser.VJmN());
  }
}
