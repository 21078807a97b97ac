/*
 * Bridges a stream copy into the engine's listener events: each copied chunk of the response body
 * sets the event's response size to that chunk's length and is announced to listeners through
 * writeResponseBody.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.StreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ResponseStreamCopier extends StreamCopier {

  private final AbstractProxyEngine engine;
  private final ProxyEvent event;

  public ResponseStreamCopier(InputStream is, OutputStream os, AbstractProxyEngine engine, ProxyEvent event) {
    super(is, os);
    this.engine = engine;
    this.event = event;
  }

  @Override
  protected void onDataCopied(byte[] buffer, int offset, int len) {
    event.setResponseSize(len);
    // A ProxyException raised during the notification is logged as a warning, not rethrown out of
    // the callback.
    try {
      engine.writeResponseBody(event, buffer, offset);
    } catch (ProxyException pe) {
      log.warn(pe.toString(), pe);
    }
  }

}
