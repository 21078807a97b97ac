/*
 * Value for one proxy hop: an address, a port and an optional label. Equality and the hash use all
 * three. The label may be null, but the address may not, because hashCode and equals call methods
 * on it.
 */
package com.solsavo.gui.frames;

import java.net.InetAddress;
import java.util.Objects;

final class ProxyTarget {
   private InetAddress address;
   private int port;
   private String label;

   ProxyTarget(final InetAddress address, final int port, final String label) {
      this.address = address;
      this.port = port;
      this.label = label;
   }

   @Override
   public final int hashCode() {
      int result = 31 + this.address.hashCode();
      result = result * 31 + (this.label == null ? 0 : this.label.hashCode());
      return result * 31 + this.port;
   }

   @Override
   public final boolean equals(final Object o) {
      if (this == o) {
         return true;
      }
      if (o == null) {
         return false;
      }
      ProxyTarget other = (ProxyTarget)o;
      return this.port == other.port && this.address.equals(other.address) && Objects.equals(this.label, other.label);
   }

   @Override
   public final String toString() {
      // Without a label this gives "address:port"; with one it gives "label proxy to
      // address:port".
      if (this.label == null) {
         return this.address + ":" + this.port;
      }
      return this.label + " proxy to " + this.address + ":" + this.port;
   }
}
