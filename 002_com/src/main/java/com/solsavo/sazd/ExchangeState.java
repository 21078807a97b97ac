/*
 * Holds a relay handler together with a ConnectionPool, both set once at construction and exposed
 * by getters.
 */
package com.solsavo.sazd;

import com.xk72.proxy.http.HttpRelayHandler;

public final class ExchangeState {

  private @lombok.Getter HttpRelayHandler response;
  private @lombok.Getter ConnectionPool comparator;

  public ExchangeState(final ConnectionPool comparator, final HttpRelayHandler response) {
    this.comparator = comparator;
    this.response = response;
  }
}
