/*
 * Plain holder for one parsed TCP segment, filled field by field by PcapFileReader.
 */
package com.solsavo.export.pcap;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A parsed TCP packet from a captured file
 */
final class TcpPacket extends PcapItem {

    public byte[] srcAddressBytes, dstAddressBytes;
    public int srcPort, dstPort;
    public boolean syn, ack, fin, rst;
    public int seq, ackNumber;
    /**
     * Set by TcpStream.reassemble to the unwrapped sequence number, and read by its time lookups.
     */
    public long streamOffset;
    public byte[] payload;
    public long timestampMillis;

    /**
     * getByAddress accepts 4 or 16 bytes; any other length becomes an IllegalStateException.
     */
    public final InetAddress sourceAddress() {
        try {
            return InetAddress.getByAddress(srcAddressBytes);
        } catch (UnknownHostException e) {
            throw new IllegalStateException("TCPPacket sourceAddress invalid length");
        }
    }

    public final InetAddress destAddress() {
        try {
            return InetAddress.getByAddress(dstAddressBytes);
        } catch (UnknownHostException e) {
            throw new IllegalStateException("TCPPacket destAddress invalid length");
        }
    }

}
