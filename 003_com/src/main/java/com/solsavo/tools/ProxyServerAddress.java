/*
 * Value type for one proxy server entry: host, a port or port range, weight, label, a protocol
 * defaulting to TCP, and an enabled flag that starts true. Lombok supplies accessors and equality
 * over all the fields. clone delegates to Object.clone and returns null if that throws
 * CloneNotSupportedException.
 */
package com.solsavo.tools;

import com.xk72.common.toggle.Toggleable;
import com.xk72.common.util.Duplicable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode
public class ProxyServerAddress implements Toggleable, Duplicable {
  @Getter @Setter private Integer port;
  @Getter @Setter private Integer endPort;
  @Getter @Setter private Integer weight;
  @Getter @Setter private String label;
  @Getter @Setter private String host;
  @Getter @Setter private String protocol = "TCP";
  @Getter @Setter private boolean enabled = true;

  private ProxyServerAddress copy() {
    try {
      return (ProxyServerAddress)super.clone();
    }
    catch (CloneNotSupportedException ex) {
      return null;
    }
  }

  @Override
  public String toString() {
    // Null fields are printed as empty, and protocol and enabled are left out. For example, host
    // a, port 80, endPort 90, label x and weight 2 give a:80-90:x:2, and all nulls give three
    // colons.
    final StringBuilder buffer = new StringBuilder();
    if (this.host != null) {
      buffer.append(this.host);
    }
    buffer.append(':');
    if (this.port != null) {
      buffer.append(this.port);
    }
    // The dash appears only when endPort is set, so an entry without a range reads a:80:x:2.
    if (this.endPort != null) {
      buffer.append('-');
      buffer.append(this.endPort);
    }
    buffer.append(':');
    if (this.label != null) {
      buffer.append(this.label);
    }
    buffer.append(':');
    if (this.weight != null) {
      buffer.append(this.weight);
    }
    return buffer.toString();
  }

  @Override
  public Object clone() {
    return this.copy();
  }

}
