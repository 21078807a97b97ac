/*
 * Native bindings that read or set proxy settings for a named connection and list the connection
 * names.
 */
package com.solsavo.windows;

import java.util.List;

public class WindowsProxySettingsImpl {
  public static native boolean setWindowsProxy(String connectionName, WindowsProxySettings settings);

  public static native WindowsProxySettings getWindowsProxy(String connectionName);

  public static native List<String> getWindowsConnections();
}
