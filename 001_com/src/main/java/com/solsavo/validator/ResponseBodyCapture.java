/*
 * Proxy listener that copies each received response's bytes and stores the copy on the event under
 * the validator's response-body attribute.
 */
package com.solsavo.validator;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

final class ResponseBodyCapture extends ProxyAdapter {

  private AbstractValidator listener;

  ResponseBodyCapture(AbstractValidator validator) {
    this.listener = validator;
  }

  // keeps a copy of the raw response bytes on the event
  @Override
  public final void receivedResponse(ProxyEvent event) {
    byte[] original = event.getReceivingBuffer();
    // The copy's size comes from getReceivingBufferLength, not the buffer's array length, so only
    // the bytes reported as received are kept.
    byte[] copy = new byte[event.getReceivingBufferLength()];
    System.arraycopy(original, 0, copy, 0, copy.length);
    event.setAttribute(AbstractValidator.responseBodyAttribute, copy);
  }
}
