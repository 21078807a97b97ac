/*
 * Reads a libpcap capture and decodes each record into a PcapPacket holding IPv4/TCP addresses,
 * ports, flags, sequence numbers and payload. The constructor consumes the global header, sets the
 * byte-order flag from the magic number and rejects link types other than Ethernet. After that,
 * each readNextPacket call consumes one record. It returns PcapRecord.EOF at a clean end of file
 * and null for records it skips: truncated, non-IP, non-IPv4, fragmented or non-TCP. The
 * byte-order flag governs the file's header fields only, while packet contents are always read in
 * network order.
 */
package com.solsavo.export.pcap;

import com.xk72.io.BitInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
final class PcapFileReader implements Closeable {
	/**
	 * Both magic constants are int literals sign-extended to long, which matches the sign-extended
	 * int from readInt that is stored in magic.
	 */
	private static final long MAGIC_NORMAL = 0xa1b2c3d4;
	private static final long MAGIC_SWAPPED = 0xd4c3b2a1;
	private static final long LINKTYPE_ETHERNET = 1;
	private static final int ETHERTYPE_IP = 0x0800;
	private static final int IPPROTO_TCP = 6;
	private static final int IPPROTO_UDP = 17;

	private final long magic;
	private final int versionMajor;
	private final int versionMinor;
	private final int thiszone;
	private final long sigfigs;
	private final long snaplen;
	private final long linkType;
	private boolean swapped;
	private DataInputStream input;

	@SneakyThrows(IOException.class)
	PcapFileReader(File file) {
		this.input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			// The magic is read big-endian, so seeing the byte-reversed constant means the file's
			// multi-byte header fields are stored in the opposite order.
			this.magic = this.input.readInt();
			if (this.magic == MAGIC_NORMAL) {
				// normal
			} else if (this.magic == MAGIC_SWAPPED) {
				this.swapped = true;
			} else {
				throw new IOException("Not a valid pcap file");
			}

			this.versionMajor = this.readUint16();
			this.versionMinor = this.readUint16();
			this.thiszone = this.readUint32();
			this.sigfigs = this.readUint32();
			this.snaplen = this.readUint32();
			this.linkType = this.readUint32();

			if (this.linkType != LINKTYPE_ETHERNET) {
				throw new IOException("Only Ethernet pcap files are supported");
			}
		} catch (IOException e) {
			// If the constructor fails, no caller ever gets an object to close, so the file handle
			// must be released here.
			this.input.close();
			throw e;
		}
	}

	@SuppressWarnings("resource")
	public final PcapRecord readNextPacket() throws IOException {
		long timestampSec;
		try {
			// An EOF at the first field of a record header is the normal end of the file, while an
			// EOF later in a record propagates to the caller.
			timestampSec = this.readUint32();
		} catch (EOFException e) {
			return PcapRecord.EOF;
		}
		long timestampUsec = this.readUint32();
		// includedLength is the number of bytes saved in the file, and originalLength is the
		// packet's length on the wire.
		int includedLength = this.readUint32();
		int originalLength = this.readUint32();

		byte[] packetBytes = new byte[includedLength];
		// The bytes are consumed before the truncation check so the stream stays aligned on the
		// next record even when this one is skipped.
		this.input.readFully(packetBytes);

		if (includedLength < originalLength) {
			// Truncated packets are skipped
			return null;
		}

		// The packet is parsed from its own buffer, so stopping part way through never disturbs
		// the file position.
		try (var in = new BitInputStream(new ByteArrayInputStream(packetBytes))) {
			if (this.linkType == LINKTYPE_ETHERNET) {
				// Apply datalink-level filters
				byte[] destMAC = new byte[6];
				byte[] srcMAC = new byte[6];
				in.read(destMAC);
				in.read(srcMAC);
				int etherType = in.readUnsignedShort();

				if (etherType != ETHERTYPE_IP) {
					if (log.isDebugEnabled()) {
						log.debug("PCAP importer: Only IP packets supported: {}", etherType);
					}
					return null;
				}
			} else {
				return null;
			}

			PcapPacket packet = null;

			// Parse IPv4 datagram
			int version = in.readBits(4);
			if (version == 4) {
				// IHL counts 32-bit words, so shifting left by 2 gives bytes; for example, 5
				// becomes 20.
				int ihl = in.readBits(4) << 2; // Length of IP header (bytes)
				in.readUnsignedByte(); // DSCP / ECN
				int totalLength = in.readUnsignedShort(); // Total length including header
				in.readUnsignedShort(); // identification
				in.readBoolean(); // reserved
				in.readBoolean(); // Don't Fragment flag
				in.readBoolean(); // More Fragments flag
				int fragmentOffset = in.readBits(13); // Offset of this fragment in the original datagram
				in.readUnsignedByte(); // TTL

				int protocol = in.readUnsignedByte(); // Should be TCP or UDP

				in.readUnsignedShort(); // checksum

				byte[] sourceIP = new byte[4];
				byte[] destIP = new byte[4];
				in.read(sourceIP);
				in.read(destIP);

				// A non-zero offset means this is a later fragment, whose bytes would not begin
				// with a TCP header.
				if (fragmentOffset != 0) {
					log.warn("PCAP importer: Fragmented packet not supported");
					return null;
				}

				if (protocol != IPPROTO_TCP) {
					if (protocol == IPPROTO_UDP) {
						// UDP packets are ignored
						return null;
					} else {
						return null;
					}
				}

				// Process TCP packet (header)
				int sourcePort = in.readUnsignedShort();
				int destPort = in.readUnsignedShort();
				int sequenceNumber = in.readInt();
				int acknowledgmentNumber = in.readInt();
				// The data offset counts 32-bit words; for example, 8 becomes 32 bytes, leaving 12
				// bytes of options to skip.
				int dataOffset = in.readBits(4) << 2; // Length of the TCP header (bytes)
				in.readBits(4); // reserved
				in.readBoolean(); // Congestion Window Reduced
				in.readBoolean(); // ECN Echo
				in.readBoolean(); // Urgent
				boolean ack = in.readBoolean(); // ACK
				in.readBoolean(); // PSH
				boolean rst = in.readBoolean(); // RST
				boolean syn = in.readBoolean(); // SYN
				boolean fin = in.readBoolean(); // FIN
				in.readUnsignedShort(); // window
				in.readUnsignedShort(); // checksum
				in.readUnsignedShort(); // Urgent Pointer

				in.skipFully(dataOffset - 20); // Options

				// The payload size comes from the IP total length rather than the captured length,
				// so Ethernet padding on short frames is excluded; for example, total 1500, IHL 20
				// and data offset 32 give 1448 bytes.
				byte[] packetData = new byte[totalLength - ihl - dataOffset];
				in.read(packetData);

				var pcapPacket = new PcapPacket();
				// Converts to milliseconds; for example, 12 s and 345678 µs give 12345 ms.
				pcapPacket.timestamp = timestampSec * 1000 + timestampUsec / 1000;
				pcapPacket.sourceIp = sourceIP;
				pcapPacket.destinationIp = destIP;
				pcapPacket.sourcePort = sourcePort;
				pcapPacket.destinationPort = destPort;
				pcapPacket.syn = syn;
				pcapPacket.ack = ack;
				pcapPacket.fin = fin;
				pcapPacket.rst = rst;
				pcapPacket.sequenceNumber = sequenceNumber;
				pcapPacket.acknowledgmentNumber = acknowledgmentNumber;
				pcapPacket.payload = packetData;
				packet = pcapPacket;
			} else {
				// This isn't an IPv4 packet so don't make sense of it
				log.warn("PCAP importer: Only IPv4 supported: {}", version);
				return null;
			}

			return packet;
		}
	}

	@SneakyThrows(IOException.class)
	@Override
	public final void close() {
		this.input.close();
	}

	private int readUint16() throws IOException {
		if (this.swapped) {
			return swap16(this.input.readUnsignedShort());
		} else {
			return this.input.readUnsignedShort();
		}
	}

	private int readUint32() throws IOException {
		if (this.swapped) {
			return swap32(this.input.readInt());
		} else {
			return this.input.readInt();
		}
	}

	private static int swap32(int i) {
		// Reverses the four bytes, for example 0x01020304 to 0x04030201; the unsigned shift keeps
		// sign bits out of the low byte.
		return i >>> 24 | i >> 8 & 0xff00 | i << 8 & 0xff0000 | i << 24;
	}

	private static int swap16(int i) {
		// Swaps the two bytes; when bit 15 of the result is set, the upper 16 bits are filled with
		// ones, so 0x0080 becomes 0xFFFF8000, a negative int.
		i = i >>> 8 & 0xff | i << 8 & 0xff00;
		if ((i & 0x8000) != 0) {
			return i | 0xffff0000;
		} else {
			return i;
		}
	}
}
