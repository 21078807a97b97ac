/*
 * Gives a TransactionTracker one fixed Session2, which getSession returns.
 */
package com.solsavo.model;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

/**
 * Lombok makes the session field private and final, so only the constructor sets it.
 */
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class SessionRef extends TransactionTracker {

  Session2 session;

  public SessionRef(Session2 aSession) {
    super();
    this.session = aSession;
  }

  @Override
  protected final Session2 getSession() {
    return session;
  }
}
