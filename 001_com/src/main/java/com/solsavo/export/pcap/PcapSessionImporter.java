/*
 * Imports a pcap file into a session. All packets are first grouped into TcpStream objects by
 * flow, then each stream is reconstructed into the given session or a new one, which is then
 * marked modified.
 */
package com.solsavo.export.pcap;

import com.solsavo.export.SessionImporter;
import com.solsavo.model.Session2;

import java.io.EOFException;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public final class PcapSessionImporter implements SessionImporter {

	@Override
	@NonNull
	public final Session2 read(final File file, final Session2 existingSession) {
		Map<FlowKey, TcpStream> streams = readStreams(file);

		final Session2 session = existingSession != null ? existingSession : new Session2();
		// Streams come from a HashMap, so they are reconstructed in no defined order.
		for (TcpStream s : streams.values()) {
			log.debug("Analysing stream: " + s.getKey());
			s.reconstruct(session);
		}
		session.setModified(true);

		return session;
	}

	@SneakyThrows(EOFException.class)
	private static Map<FlowKey, TcpStream> readStreams(final File file) {
		final PcapFileReader pr = new PcapFileReader(file);
		try {
		Map<FlowKey, TcpStream> streams = new HashMap<>();
		for (PcapRecord rec = pr.readPacket(); rec != PcapRecord.endOfFile; ) {
			TcpPacket p;
			if (rec != null && rec instanceof TcpPacket) {
				p = (TcpPacket) rec;
				FlowKey key = new FlowKey(
						p.getSourceAddress(), p.getDestAddress(),
						p.srcPort, p.dstPort);
				// The first packet seen for a flow creates its stream, so its sender is treated as
				// the client. Later packets that match the reversed key are added as server
				// packets.
				boolean outbound = true;
				TcpStream stream = streams.get(key);
				if (stream == null) {
					stream = streams.get(new FlowKey(key.dstAddress, key.srcAddress, key.dstPort, key.srcPort));
					outbound = false;
				}
				if (stream == null) {
					// create new stream
					stream = new TcpStream(key);
					streams.put(key, stream);
					outbound = true;
				}
				if (outbound) {
					stream.addClientPacket(p);
				} else {
					stream.addServerPacket(p);
				}
				if (log.isTraceEnabled()) {
					log.trace("GOT PACKET from " + p.getSourceAddress() + " to " + p.getDestAddress());
				}
			}
			// An EOFException from a record cut off partway through is treated as the end of
			// input.
			try {
				rec = pr.readPacket();
			} catch (EOFException eof) {
				rec = PcapRecord.endOfFile;
			}
		}
		return streams;
		} finally {
			pr.close();
		}
	}
}
