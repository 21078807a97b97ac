package com.solsavo.export.pcap;

class PcapRecord {
	/** A PcapRecord instance representing the end of the pcap file */
	public static final PcapRecord EOF = new PcapRecord();

	protected PcapRecord() {
	}
}
