/*
 * Root node of one host's path tree. It holds scheme, host, port and connection flags, and builds
 * URL, Location and text prefix forms from them. As a Path2, it sits at the top of a chain of path
 * segments that Path2.findHost and getPath walk up to. Visitors reach it through visitHost.
 */
package com.solsavo.model;

import com.xk72.common.net.Location;
import com.xk72.proxy.lib.UrlUtil;

import java.net.URL;

import lombok.Getter;
import lombok.Setter;

public class Host2 extends Path2 {
  
  @Getter @Setter private String scheme;
  @Getter @Setter private String host;
  @Getter @Setter private int port;
  /**
   * Kept apart from port; only getLocation reads it, and -1 is the default.
   */
  @Getter @Setter private int locationPort = -1;
  @Getter @Setter private boolean tunnel;
  @Getter @Setter private boolean secure;
  
  public static String toUrlPrefix(final Host2 host) {
    StringBuilder buf =  new StringBuilder();
    buf.append(host.scheme);
    if (host.tunnel) {
      buf.append(":tunnel");
    }
    buf.append("://").append(host.host).append(":").append(host.port);
    return buf.toString();
  }
  
  /**
   * Builds the same format from an exchange's fields, so an exchange and its host node give
   * matching prefixes.
   */
  public static String toUrlPrefix(final RecordedExchange connection) {
    StringBuilder buf =  new StringBuilder();
    buf.append(connection.getProtocol());
    if (connection.isTunnel()) {
      buf.append(":tunnel");
    }
    buf.append("://").append(connection.getHost()).append(":").append(connection.getPort());
    return buf.toString();
  }
  
  @Override
  public final void accept(final ModelVisitor visitor) {
    visitor.visitHost(this);    
  }
  
  @Override
  public String toString() {
    if (host == null) {
      return "<unknown>";
    } else {
      // A port of -1 is omitted, giving just the host name.
      return host + (port != -1 ? (":" + port) : "");
    }
  }
  
  @Override
  public final URL getUrl() {
    // Without a scheme no URL is built; Path2.getUrl passes this null on to its callers.
    if (scheme != null) {
      return UrlUtil.createUrl(scheme, host, port, "");
    } else {
      return null;
    }
  }
  
  @Override
  public final Location getLocation() {
    return new Location(scheme, host, locationPort);
  }
  
}
