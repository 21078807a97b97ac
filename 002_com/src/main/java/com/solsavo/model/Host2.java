/*
 * Holds one host node of the session tree: its scheme, host name, port, resolved port, and tunnel
 * and HTTP/2 flags, read and set through Lombok accessors and alias methods. hostKey builds the
 * same key string from either a node or a transaction record, so a record can be matched to its
 * host node.
 */
package com.solsavo.model;

import com.xk72.common.net.Location;
import com.xk72.proxy.lib.UrlUtil;

import java.net.URL;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Host2 extends PathNode {

  private String scheme;
  private String host;
  private int port;
  /**
   * Stays -1 until set, and getLocation passes it to Location unchanged.
   */
  private int resolvedPort = -1;
  private boolean tunnel;
  private boolean http2;

  public static String hostKey(Host2 host) {
    return host.scheme + (host.tunnel ? ":tunnel" : "") + "://" + host.host + ":" + host.port;
  }

  public static String hostKey(TransactionRecord tr) {
    return tr.getProtocol() + (tr.isTunnel() ? ":tunnel" : "") + "://" + tr.getHost() + ":" + tr.getPort();
  }

  @Override
  public final void accept(ModelVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public String toString() {
    if (host == null) {
      return "<unknown>";
    } else {
      // A port of -1 is left out of the text.
      return host + (port != -1 ? ":" + port : "");
    }
  }

  @Override
  public final URL getUrl() {
    if (scheme != null) {
      return UrlUtil.newUrl(scheme, host, port, "");
    } else {
      return null;
    }
  }

  @Override
  public final Location getLocation() {
    return new Location(scheme, host, resolvedPort);
  }

  // The names under which the callers in the other parts reach the members above.

  public static String toUrlPrefix(Host2 host) {
    return hostKey(host);
  }

  public static String toUrlPrefix(TransactionRecord tr) {
    return hostKey(tr);
  }

  public final String getHostName() {
    return host;
  }

  public final String getProtocol() {
    return scheme;
  }

  public final void setProtocol(String protocol) {
    this.scheme = protocol;
  }

  public final int getLocationPort() {
    return resolvedPort;
  }

  public final void setLocationPort(int locationPort) {
    this.resolvedPort = locationPort;
  }

  /**
   * Reads the http2 flag, not the scheme.
   */
  public final boolean isSecure() {
    return http2;
  }

  public final void setSecure(boolean secure) {
    this.http2 = secure;
  }

}
