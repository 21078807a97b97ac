package com.xk72.proxy;

import lombok.Getter;

public enum ProxyEventStatus {

  /**
   * rawValue orders the stages and before compares by it, so a new stage needs a value between its
   * neighbours.
   */
  BEFORE(0),
  // the first line of the request was received
  RECEIVED_REQUEST_FIRST_LINE(5),
  RECEIVED_REQUEST_URL(10),
  // the request header was received
  RECEIVED_REQUEST_HEADER(20),
  RESOLVING(23),
  CONNECTING(24),
  CONNECTED(25),
  RECEIVING_REQUEST_BODY(30),
  // request body received
  RECEIVED_REQUEST_BODY(40),
  // response header received
  RECEIVED_RESPONSE_HEADER(50),
  RECEIVING_RESPONSE_BODY(60),
  // response body received
  RECEIVED_RESPONSE_BODY(70),
  COMPLETE(80),
  EXCEPTION(90),
  BLOCKED(100);

  @Getter
  private final int rawValue;

  private ProxyEventStatus(int rawValue) {
    this.rawValue = rawValue;
  }

  /**
   * Strict comparison: a status is never before itself.
   */
  public final boolean before(ProxyEventStatus then) {
    return rawValue < then.rawValue;
  }

  /**
   * Throws for any value not listed, including gaps such as 15.
   */
  public static ProxyEventStatus fromRawValue(int rawValue) {
    for (ProxyEventStatus status : ProxyEventStatus.values()) {
      if (status.rawValue == rawValue) {
        return status;
      }
    }
    throw new IllegalArgumentException("Invalid ProxyEventStatus rawValue: " + rawValue);
  }

}
