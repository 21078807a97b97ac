/*
 * Reads a classic pcap capture file record by record, turning each Ethernet/IPv4/TCP frame into a
 * TcpPacket and every other valid record into null. The constructor consumes and checks the global
 * header, which also fixes the byte order for all later header fields. readRecord is then called
 * repeatedly on the same open stream. Each call that returns consumes one record header and its
 * captured bytes, so the next call starts at the next record. END_OF_STREAM is returned when the
 * file ends cleanly between records, and close releases the file.
 */
package com.solsavo.export.pcap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.xk72.stream.PassthroughBitInputStream;

import lombok.extern.slf4j.Slf4j;

/**
 * Minimal PCAP parser
 */
@Slf4j
final class PcapFileReader implements Closeable {

    /**
     * Both constants come from int literals with the high bit set, so they widen to negative
     * longs, matching the sign-extended readInt value stored in magic.
     */
    private final static long PCAP_MAGIC = 0xa1b2c3d4;
    private final static long PCAP_MAGIC_SWAPPED = 0xd4c3b2a1;

    private final long magic;
    private final int versionMajor;
    private final int versionMinor;
    private final int thiszone;
    private final long sigfigs;
    private final long snapLen;
    private final long network;

    private DataInputStream input;
    /**
     * Set when the magic reads byte-reversed; DataInputStream always reads big-endian, so every
     * later header field then goes through swapInt or swapShort.
     */
    private boolean swapped;

    PcapFileReader(File file) throws IOException {
        input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            magic = (long)input.readInt();
            if (magic == PCAP_MAGIC) {
                // native byte order
            } else if (magic == PCAP_MAGIC_SWAPPED) {
                swapped = true;
            } else {
                throw new IOException("Not a valid pcap file");
            }

            versionMajor = readUShort();
            versionMinor = readUShort();
            thiszone = readInt();
            sigfigs = readInt();
            snapLen = readInt();
            network = readInt();
            
            if (network != 1) {
                throw new IOException("Only Ethernet pcap files are supported");
            }
        } catch (IOException e) {
            input.close();
            throw e;
        }
    }

    public final PcapItem readRecord() throws IOException {
        long sec;
        try {
            // An EOF here, before any byte of a record, is a clean end; an EOF in the later fields
            // or in the data propagates as EOFException.
            sec = readInt();
        } catch (EOFException e) {
            return PcapItem.END_OF_STREAM;
        }
        long usec = readInt();
        int incl_len = readInt();
        int orig_len = readInt();

        // A negative length, or one above a positive snapshot length, is rejected before the array
        // is allocated; a snapLen of 0 disables the upper check.
        if (incl_len < 0 || (snapLen > 0 && incl_len > snapLen)) {
            throw new IOException("Invalid pcap record length: " + incl_len);
        }

        byte[] data = new byte[incl_len];
        // The captured bytes are read before any filter below, so skipped records still leave the
        // stream at the next record header.
        input.readFully(data);

        // A record captured with fewer bytes than it had on the wire is dropped.
        if (incl_len < orig_len) {
            return null;
        }

        try (PassthroughBitInputStream bs = new PassthroughBitInputStream(new ByteArrayInputStream(data))) {
            if (network == 1) {
                byte[] dest = new byte[6];
                byte[] src = new byte[6];
                bs.read(dest);
                bs.read(src);
                // EtherType 0x800 is IPv4; anything else, VLAN-tagged frames included, is skipped.
                int etherType = bs.readUnsignedShort();
                if (etherType != 0x800) {
                    if (log.isDebugEnabled()) {
                        log.debug("PCAP importer: Only IP packets supported: {}", etherType);
                    }
                    return null;
                }
                int version = bs.readBits(4);
                if (version == 4) {
                    // IHL counts 32-bit words, so shifting left by 2 gives bytes: 5 becomes 20.
                    int ihl = bs.readBits(4) << 2;
                    int dscp = bs.readUnsignedByte();
                    int totalLength = bs.readUnsignedShort();
                    int id = bs.readUnsignedShort();
                    bs.readBoolean();
                    bs.readBoolean();
                    bs.readBoolean();
                    int fragmentOffset = bs.readBits(13);
                    int ttl = bs.readUnsignedByte();
                    int protocol = bs.readUnsignedByte();
                    int headerChecksum = bs.readUnsignedShort();
                    byte[] sourceAddress = new byte[4];
                    byte[] destAddress = new byte[4];
                    bs.read(sourceAddress);
                    bs.read(destAddress);

                    if (fragmentOffset != 0) {
                        System.err.println("PCAP importer: Fragmented packet not supported");
                        return null;
                    } else if (protocol == 6) {
                        // Skips IP options, meaning the header length beyond the fixed 20 bytes.
                        bs.skipBytes(ihl - 0x14);
                        int sourcePort = bs.readUnsignedShort();
                        int destPort = bs.readUnsignedShort();
                        int sequence = bs.readInt();
                        int acknowledgement = bs.readInt();
                        // The TCP data offset also counts words: 8 becomes 32 bytes, so 12 option
                        // bytes are skipped below.
                        int dataOffset = bs.readBits(4) << 2;
                        bs.readBits(4);
                        bs.readBoolean();// cwr
                        bs.readBoolean();// ece
                        bs.readBoolean();// urg
                        boolean ack = bs.readBoolean();
                        bs.readBoolean();// psh
                        boolean rst = bs.readBoolean();
                        boolean syn = bs.readBoolean();
                        boolean fin = bs.readBoolean();
                        int window = bs.readUnsignedShort();
                        int checksum = bs.readUnsignedShort();
                        int urgentPointer = bs.readUnsignedShort();

                        bs.skipBytes(dataOffset - 0x14);

                        // Payload size comes from the IP total length, not the captured length, so
                        // Ethernet padding is excluded: a total of 100, IHL 20 and data offset 32
                        // give 48 bytes.
                        int tcpDataLength = totalLength - ihl - dataOffset;
                        if (tcpDataLength < 0 || tcpDataLength > incl_len) {
                            return null;
                        }
                        byte[] tcpData = new byte[tcpDataLength];
                        bs.read(tcpData);

                        TcpPacket packet = new TcpPacket();
                        // Seconds and microseconds become milliseconds: 10 s and 2500 µs give
                        // 10002.
                        packet.timestampMillis = sec * 1000 + usec / 1000;
                        packet.srcAddressBytes = sourceAddress;
                        packet.dstAddressBytes = destAddress;
                        packet.srcPort = sourcePort;
                        packet.dstPort = destPort;
                        packet.syn = syn;
                        packet.ack = ack;
                        packet.fin = fin;
                        packet.rst = rst;
                        packet.seq = sequence;
                        packet.ackNumber = acknowledgement;
                        packet.payload = tcpData;
                        return packet;
                    } else if (protocol == 0x11) {
                        return null; // UDP, ignore
                    } else {
                        return null;
                    }
                } else {
                    System.err.println("PCAP importer: Only IPv4 supported: " + version);
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    @Override
    public final void close() throws IOException {
        input.close();
    }

    private int readUShort() throws IOException {
        if (swapped) {
            return swapShort(input.readUnsignedShort());
        } else {
            return input.readUnsignedShort();
        }
    }

    private int readInt() throws IOException {
        if (swapped) {
            return swapInt(input.readInt());
        } else {
            return input.readInt();
        }
    }

    /**
     * Reverses the four bytes: 0x01020304 becomes 0x04030201.
     */
    private static int swapInt(int v) {
        return (v >>> 24) |
                ((v >> 8) & 0xff00) |
                ((v << 8) & 0xff0000) |
                (v << 24);
    }

    private static int swapShort(int v) {
        // Swaps the two low bytes and copies bit 15 into the upper 16 bits, so 0x0080 becomes
        // 0xFFFF8000.
        v = ((v >>> 8) & 0xff) | ((v << 8) & 0xff00);
        if ((v & 0x8000) != 0) {
            v |= 0xffff0000;
        }
        return v;
    }

}
