package com.xk72.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Stream which wraps an underlying stream, and implements Unwrappable
 */
public abstract class WrappingInputStream extends FilterInputStream implements Unwrappable {

  /**
   * Subclasses supply unwrap(), so findCountingStream can walk through to inner streams.
   */
  public WrappingInputStream(InputStream in) {
    super(in);
  }

}
