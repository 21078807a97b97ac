package com.solsavo.model;

/**
 * Identifies one side of a recorded transaction: the request or the response.
 */
public enum TransactionSide {

  /** The request side of the transaction. */
  REQUEST,

  /** The response side of the transaction. */
  RESPONSE;

  /**
   * Provides the lower-case word for this side.
   *
   * @return the lower-case name of this side.
   */
  public String toWord() {
    // The default branch is reached only if a constant is added to this enum without a matching
    // case.
    return switch (this) {
      case REQUEST -> "request";
      case RESPONSE -> "response";
      default -> throw new IllegalArgumentException("Unsupported side: " + this);
    };
  }

}
