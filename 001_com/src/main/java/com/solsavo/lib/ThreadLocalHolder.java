/*
 * Gives each thread its own ConfiguredFormatter, created lazily on first get.
 */
package com.solsavo.lib;

final class ThreadLocalHolder extends ThreadLocal {

  protected final Object initialValue() {
    return new ConfiguredFormatter();
  }
}
