package com.solsavo.export.pcap;

/**
 * Base for a PCAP file part
 */
class PcapItem {

    // Marks the end of the file
    public final static PcapItem END_OF_STREAM = new PcapItem();

    protected PcapItem() {
    }

}
