/*
 * Parses a value of type T from an input stream, allowing a parser-specific checked exception E.
 */
package com.xk72.util;

import java.io.IOException;
import java.io.InputStream;

public interface StreamParser<T,E extends Exception> {

  T parse(InputStream source) throws IOException, E;

}
