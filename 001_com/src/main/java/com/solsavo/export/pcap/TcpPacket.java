/*
 * Holds one decoded TCP segment with its addresses as raw four-byte arrays, which the getters
 * convert to InetAddress. seqOffset stays unset until TcpStream unwraps the sequence numbers.
 */
package com.solsavo.export.pcap;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class TcpPacket extends PcapRecord {
	public byte[] sourceAddress;
	public byte[] destAddress;
	public int srcPort, dstPort;
	public boolean syn, ack, fin, rst;

	public int seqNumber;
	public int ackNumber;

	public long seqOffset;
	public byte[] payload;

	public long timestamp;

	public final InetAddress getSourceAddress() {
		try {
			// getByAddress rejects arrays of illegal length, and that failure is reported here as
			// IllegalStateException.
			return InetAddress.getByAddress(sourceAddress);
		} catch (UnknownHostException e) {
			throw new IllegalStateException("TCPPacket sourceAddress invalid length");
		}
	}

	public final InetAddress getDestAddress() {
		try {
			return InetAddress.getByAddress(destAddress);
		} catch (UnknownHostException e) {
			throw new IllegalStateException("TCPPacket destAddress invalid length");
		}
	}
}
