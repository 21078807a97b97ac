/*
 * Identifies one direction of a TCP connection by its two addresses and two ports, and serves as
 * the HashMap key when captured packets are grouped into streams. Equality and hash cover exactly
 * these four values, and null addresses are allowed. A key with source and destination swapped is
 * therefore a different key, and the importer looks up that swapped form to find the reverse
 * direction.
 */
package com.solsavo.export.pcap;

import java.net.InetAddress;

final class ConnectionKey {

    final InetAddress srcAddress;
    final InetAddress dstAddress;
    final int srcPort;
    final int dstPort;

    ConnectionKey(InetAddress srcAddress, InetAddress dstAddress, int srcPort, int dstPort) {
        this.srcAddress = srcAddress;
        this.dstAddress = dstAddress;
        this.srcPort = srcPort;
        this.dstPort = dstPort;
    }

    @Override
    public final String toString() {
        return srcAddress + ":" + srcPort + " -> " + dstAddress + ":" + dstPort;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result =
               prime * result + ((dstAddress == null) ? 0 : dstAddress.hashCode());
        result =
               prime * result + dstPort;
        result =
               prime * result + ((srcAddress == null) ? 0 : srcAddress.hashCode());
        result =
               prime * result + srcPort;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ConnectionKey other = (ConnectionKey)obj;
        if (dstAddress == null) {
            if (other.dstAddress != null) {
                return false;
            }
        } else if (!dstAddress.equals(other.dstAddress)) {
            return false;
        }
        if (dstPort != other.dstPort) {
            return false;
        }
        if (srcAddress == null) {
            if (other.srcAddress != null) {
                return false;
            }
        } else if (!srcAddress.equals(other.srcAddress)) {
            return false;
        }
        if (srcPort != other.srcPort) {
            return false;
        }
        return true;
    }

}
