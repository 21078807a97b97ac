/*
 * Value type for one reverse proxy rule: an optional source host, a source port, and a destination
 * host and port. The transparent and enabled flags start true, and preserveHostHeader starts
 * false. Lombok supplies accessors and field-based equality. getDestPortOrDefault falls back to
 * port 80, assignFreePort asks the system for an unused port, and clone returns null if
 * Object.clone refuses.
 */
package com.solsavo.tools;

import com.xk72.common.toggle.Toggleable;
import com.xk72.common.util.Duplicable;

import java.io.IOException;
import java.net.ServerSocket;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode
public class ReverseProxyRule implements Toggleable, Duplicable {
  @Getter @Setter private Integer sourcePort;
  @Getter @Setter private Integer destPort;
  @Getter @Setter private String destHost;
  @Getter @Setter private String sourceHost;
  @Getter @Setter private boolean transparent = true;
  @Getter @Setter private boolean preserveHostHeader;
  @Getter @Setter private boolean enabled = true;

  private ReverseProxyRule copy() {
    try {
      return (ReverseProxyRule)super.clone();
    }
    catch (CloneNotSupportedException ex) {
      return null;
    }
  }

  public final void assignFreePort() {
    // port 0 lets the system pick a free port
    try (ServerSocket socket = new ServerSocket(0)) {
      // The port is read while the socket is open, and try-with-resources then closes the socket
      // and releases the port.
      this.setSourcePort(socket.getLocalPort());
    }
    catch (IOException ex) {
      // On failure sourcePort keeps its previous value, and only a warning is logged.
      org.slf4j.LoggerFactory.getLogger(ReverseProxiesTool.class).warn(ex.toString(), ex);
    }
  }

  public final int getDestPortOrDefault() {
    // A null destPort gives 80, and 8080 stays 8080.
    return (this.destPort != null) ? this.destPort : 80;
  }

  @Override
  public String toString() {
    // Null fields are printed as empty and the flags are left out. For example, source host s,
    // port 8080, destination d and port 443 give s:8080:d:443.
    final StringBuilder buffer = new StringBuilder();
    if (this.sourceHost != null) {
      buffer.append(this.sourceHost);
    }
    buffer.append(':');
    if (this.sourcePort != null) {
      buffer.append(this.sourcePort);
    }
    buffer.append(':');
    if (this.destHost != null) {
      buffer.append(this.destHost);
    }
    buffer.append(':');
    if (this.destPort != null) {
      buffer.append(this.destPort);
    }
    return buffer.toString();
  }

  @Override
  public Object clone() {
    return this.copy();
  }

}
