package com.xk72.stream;

import java.io.InputStream;

/**
 * Interface for streams which permit access to their underlying streams
 */
public interface Unwrappable {
  /** underlying stream */
  public InputStream unwrap();
}
