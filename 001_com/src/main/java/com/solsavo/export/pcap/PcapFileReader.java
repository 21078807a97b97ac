/*
 * Reads a pcap capture one record at a time. The constructor checks the global header, fixes the
 * byte order and requires link type 1. Each readPacket call then consumes one record and decodes
 * its Ethernet, IPv4 and TCP headers into a TcpPacket. Records that are truncated, non-IP, not
 * IPv4, fragmented or not TCP come back as null, and a clean end of file returns the
 * PcapRecord.endOfFile sentinel. The swapped flag, set from the magic word, governs every later
 * header read made through readInt and readUnsignedShort.
 */
package com.solsavo.export.pcap;

import com.xk72.io.BitInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
final class PcapFileReader {
	private final DataInputStream input;
	private final long fileLength;

	/**
	 * True when the file was written in the opposite byte order, so header fields are
	 * byte-reversed after reading.
	 */
	private boolean swapped;
	private final long magic;
	private final int versionMajor, versionMinor;
	private final int thiszone;
	private final long sigfigs;
	private final long snaplen;
	private final long linkType;

	PcapFileReader(File file) {
		// read global header
		long MAGIC_ = 0xa1b2c3d4;
		long _MAGIC = 0xd4c3b2a1;
		fileLength = file.length();
		DataInputStream in = null;
		try {
			input = in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			magic = input.readInt();
			// The magic word is read big-endian, so matching the byte-reversed constant means
			// every later header field must be swapped.
			if (magic == MAGIC_) {
				swapped = false;
			} else if (magic == _MAGIC) {
				swapped = true;
			} else {
				throw new IOException("Not a valid pcap file");
			}

			versionMajor = readUnsignedShort();
			versionMinor = readUnsignedShort();
			thiszone = readInt();
			sigfigs = readInt();
			snaplen = readInt();
			linkType = readInt();
			if (linkType != 1) { // we only handle Ethernet
				throw new IOException("Only Ethernet pcap files are supported");
			}
		} catch (IOException e) {
			// Closes the stream opened so far before propagating, and keeps any close failure as a
			// suppressed exception.
			if (in != null) {
				try {
					in.close();
				} catch (IOException closeError) {
					e.addSuppressed(closeError);
				}
			}
			throw rethrow(e);
		}
	}

	public final PcapRecord readPacket() throws EOFException {
		try {
			long ts_sec, ts_usec;
			// An EOF on the first field of a record means the file ended cleanly between records;
			// an EOF further into a record propagates as EOFException.
			try {
				ts_sec = readInt();
			} catch (EOFException _eof) {
				return PcapRecord.endOfFile;
			}
			ts_usec = readInt();
			// Lengths are masked to unsigned 32-bit so that values with the top bit set do not go
			// negative. The bound check then rejects lengths that cannot fit in the file or in a
			// Java array, before anything is allocated.
			long incl_len = readInt() & 0xffffffffL;
			long orig_len = readInt() & 0xffffffffL;

			if (incl_len > fileLength || incl_len > Integer.MAX_VALUE) {
				throw new IOException("Invalid pcap packet length: " + incl_len);
			}

			byte[] data = new byte[(int) incl_len];
			// The whole captured record is read before any filtering, so the stream stays aligned
			// on the next record header even when this record is skipped.
			input.readFully(data);

			if (incl_len < orig_len) {
				// can't cope with truncated packets
				return null;
			}

			// decode
			try (BitInputStream pkt = new BitInputStream(new ByteArrayInputStream(data))) {
				if (linkType == 1) { // Ethernet II decoder
					byte[] dstMAC = new byte[6];
					byte[] srcMAC = new byte[6];
					pkt.read(dstMAC);
					pkt.read(srcMAC);

					int ethernetType = pkt.readUnsignedShort();
					if (ethernetType != 0x0800) { // IP only
						if (log.isDebugEnabled()) {
							log.debug("PCAP importer: Only IP packets supported: " + ethernetType);
						}
						return null;
					}

					// IPv4
					int ipVersion = pkt.readBits(4);
					if (ipVersion != 4) {
						System.err.println("PCAP importer: Only IPv4 supported: " + ipVersion);
						return null;
					} else {
						// header length, type of service, total length
						int ipHeaderLen = pkt.readBits(4) << 2;
						pkt.readUnsignedByte();
						int ipPacketLen = pkt.readUnsignedShort();

						// identification
						pkt.readUnsignedShort();

						pkt.readBoolean(); // ignored (1)
						pkt.readBoolean(); // don't fragment
						pkt.readBoolean(); // more fragments
						int offset = pkt.readBits(13);

						pkt.readUnsignedByte(); // TTL
						int ipProtocol = pkt.readUnsignedByte(); // protocol
						pkt.readUnsignedShort(); // checksum
						byte[] srcAddr = new byte[4];
						byte[] dstAddr = new byte[4];
						pkt.read(srcAddr);
						pkt.read(dstAddr);

						if (offset != 0) {
							// fragmented... ignore
							System.err.println("PCAP importer: Fragmented packet not supported");
							return null;
						} else if (ipProtocol == 6) { // TCP
							if (ipHeaderLen > 20) {
								// skip IP options
								pkt.skipFully(ipHeaderLen - 20);
							}
							int sourcePort = pkt.readUnsignedShort();
							int destPort = pkt.readUnsignedShort();
							int seqNo = pkt.readInt();
							int ackNo = pkt.readInt();
							// Converts the TCP data offset to bytes, so 8 words gives 32. The
							// eight flag bits that follow come in the standard order, and only
							// ACK, RST, SYN and FIN are kept.
							int dataOffset = pkt.readBits(4) << 2;
							pkt.readBits(4); // reserved
							pkt.readBoolean(); // ignored
							pkt.readBoolean(); // ignored
							pkt.readBoolean(); // ignored
							boolean ack = pkt.readBoolean();
							pkt.readBoolean(); // ignored
							boolean rst = pkt.readBoolean();
							boolean syn = pkt.readBoolean();
							boolean fin = pkt.readBoolean();
							pkt.readUnsignedShort(); // window
							pkt.readUnsignedShort(); // chksum
							pkt.readUnsignedShort(); // urgent pointer

							// Payload length comes from the IP total length, not the captured
							// size: a total of 60, less a 20-byte IP header and a 32-byte TCP
							// header, leaves 8 bytes.
							int payloadLen = ipPacketLen - ipHeaderLen - dataOffset;
							if (dataOffset < 20 || payloadLen < 0) {
								// malformed TCP/IP header lengths
								return null;
							}

							// skip TCP options
							pkt.skipFully(dataOffset - 20);

							byte[] payload = new byte[payloadLen];
							pkt.read(payload);

							TcpPacket tp = new TcpPacket();
							// Capture time in milliseconds: 10 seconds and 2500 microseconds give
							// 10002.
							tp.timestamp = ts_sec * 1000 + ts_usec / 1000;
							tp.sourceAddress = srcAddr;
							tp.destAddress = dstAddr;
							tp.srcPort = sourcePort;
							tp.dstPort = destPort;
							tp.syn = syn;
							tp.ack = ack;
							tp.fin = fin;
							tp.rst = rst;
							tp.seqNumber = seqNo;
							tp.ackNumber = ackNo;
							tp.payload = payload;
							return tp;
						} else if (ipProtocol == 17) { // UDP
							return null; // ignored
						} else {
							return null;
						}
					}
				}
				return null;
			}
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	public final void close() {
		try {
			input.close();
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	private int readUnsignedShort() {
		try {
			if (swapped) {
				return swapShort(input.readUnsignedShort());
			} else {
				return input.readUnsignedShort();
			}
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	private int readInt() throws EOFException {
		try {
			if (swapped) {
				return swapInt(input.readInt());
			} else {
				return input.readInt();
			}
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	private static int swapInt(int v) {
		// Reverses the four bytes, so 0x11223344 becomes 0x44332211.
		return (v >>> 24) | (v << 8 & 0x00ff0000) |
				(v << 24) | (v >> 8 & 0x0000ff00);
	}

	private static int swapShort(int v) {
		// Swaps the two low bytes and sign-extends bit 15, so 0x0080 becomes 0x8000 and then
		// 0xFFFF8000.
		int nv = (v >>> 8) & 0xff | (v << 8) & 0xff00;
		if ((nv & 0x8000) != 0) {
			nv |= 0xffff0000;
		}
		return nv;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave without a throws clause. Callers write
		// throw rethrow(e) so the compiler sees that path end.
		throw (T) thrown;
	}

}
