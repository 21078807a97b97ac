/*
 * Fixed host mapping used for reverse proxying. It pairs source and destination host and path
 * strings given at construction with the locations of a MapMapping rule.
 */
package com.solsavo.tools;

import com.xk72.common.net.Location;

final class ReverseProxyMapping implements com.xk72.proxy.reverse.HostMapping {
  private String sourceHost;
  private String sourcePath;
  private String destHost;
  private String destPath;
  private MapMapping mapping;

  private MapRemoteFilter tool;
  
  ReverseProxyMapping(MapRemoteFilter tool, String sourceHost, String sourcePath, String destHost, String destPath, MapMapping mapping) {
    this.tool = tool;
    this.sourceHost = sourceHost;
    this.sourcePath = sourcePath;
    this.destHost = destHost;
    this.destPath = destPath;
    this.mapping = mapping;
  }
  
  @Override
  public final String getSourceHost() {
    return sourceHost;
  }

  @Override
  public final String getSourcePath() {
    return sourcePath;
  }

  @Override
  public final String getDestHost() {
    return destHost;
  }

  @Override
  public final String getDestPath() {
    return destPath;
  }

  /**
   * The locations are read from the wrapped mapping on each call, while the host and path strings
   * stay as passed to the constructor.
   */
  @Override
  public final Location getSourceLocation() {
    return mapping.getSourceLocation();
  }

  @Override
  public final Location getDestLocation() {
    return mapping.getDestLocation();
  }
}
