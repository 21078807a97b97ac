/*
 * Base type for decoded records; the shared endOfFile instance marks the end of input and is
 * compared by identity.
 */
package com.solsavo.export.pcap;

class PcapRecord {

	public static final PcapRecord endOfFile = new PcapRecord();

	protected PcapRecord() {
	}
}
