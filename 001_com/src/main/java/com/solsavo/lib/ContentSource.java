/*
 * Supplies named content whose bytes are read on demand and may fail with IOException.
 */
package com.solsavo.lib;

import java.io.IOException;

public interface ContentSource {
  String getName();
  byte[] getBytes2() throws IOException;
}
