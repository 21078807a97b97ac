package com.xk72.proxy.ssl;

/**
 * Keeps the {@link ooRP} handed to it.
 */
final class RequestSetter extends OHBY {

  /**
   * Stays null until setRequest is called; each later call replaces the value.
   */
  ooRP request;

  @Override
  protected final void setRequest(ooRP request) {
    this.request = request;
  }
}
