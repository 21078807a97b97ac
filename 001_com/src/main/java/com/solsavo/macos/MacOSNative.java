package com.solsavo.macos;

import java.util.concurrent.Future;

public class MacOSNative {
  public static class MacOSProxyHelperException extends Exception {
    private static final long serialVersionUID = 1L;

    public MacOSProxyHelperException() {
      super();
    }

    public MacOSProxyHelperException(String message, Throwable cause) {
      super(message, cause);
    }

    public MacOSProxyHelperException(String message) {
      super(message);
    }

    public MacOSProxyHelperException(Throwable cause) {
      super(cause);
    }
  }

  /**
   * Try ensuring that the macOS proxy helper executable is installed. An exception is thrown if this fails.
   */
  public static native void installProxyHelper() throws MacOSProxyHelperException;

  /**
   * These methods return Futures; tBhd blocks on them with get, waiting at most five seconds for
   * this check.
   */
  public static native Future<Boolean> isProxyHelperAvailable();

  public static native Future<String> dumpProxies();

  /**
   * bypass is one space-separated list, and tBhd passes an empty string when there are no entries.
   */
  public static native Future<String> enableProxies(int httpPort, int socksPort, String bypass);

  /**
   * proxies is the string that dumpProxies returned earlier.
   */
  public static native Future<Boolean> restoreProxies(String proxies);

  /** Begins a macOS App Nap activity. */
  public static native boolean beginAppNapActivity();

  static {
    // If the library is missing, the first use of this class fails during class initialization.
    System.loadLibrary("charles");
  }
}
