/*
 * Imports a pcap capture into a Session2 in two passes. First, groupPacketsByStream reads every
 * record through PcapFileReader and files each TCP packet under a TcpStream keyed by the
 * connection's endpoints, as outgoing or incoming. Then importFile asks each stream to replay its
 * HTTP exchanges into the session. A supplied target is filled in place, otherwise a new session
 * is created, and either way it is marked as imported.
 */
package com.solsavo.export.pcap;

import com.solsavo.export.SessionImporter;
import com.solsavo.model.Session2;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public final class PcapSessionImporter implements SessionImporter {
	@Override
	public final @NonNull Session2 importFile(File file, Session2 target) {
		var streams = groupPacketsByStream(file);

		// With a target, the replayed exchanges are added to the existing session.
		Session2 session = target != null ? target : new Session2();

		// HashMap iteration order is unspecified, so streams are emitted in no particular order.
		for (var stream : streams.values()) {
			log.debug("Analysing stream: {}", stream.getKey());
			stream.emitEvents(session);
		}

		session.setImported(true);

		return session;
	}

	@SneakyThrows(IOException.class)
	private static Map<ActionOwner, TcpStream> groupPacketsByStream(File file) {
		var reader = new PcapFileReader(file);

		Map<ActionOwner, TcpStream> streams = new HashMap<>();
		try {

		PcapRecord record = reader.readNextPacket();
		while (record != PcapRecord.EOF) {
			// A null record is a packet the reader skipped.
			if (record != null && record instanceof PcapPacket) {
				var packet = (PcapPacket) record;

				// Should we process this packet? Is it outgoing or incoming?
				var connection = new ActionOwner(
						packet.getSourceAddress(), packet.getDestinationAddress(),
						packet.sourcePort, packet.destinationPort
				);

				var outgoing = true;
				// The first packet seen for a connection fixes its key, with that packet's sender
				// as the client; for example, after A:50000→B:80, a packet B:80→A:50000 matches
				// only the reversed key and is filed as incoming.
				var tcpStream = streams.get(connection);
				if (tcpStream == null) {
					// Maybe it's incoming
					tcpStream = streams.get(new ActionOwner(
							connection.destinationAddress, connection.sourceAddress,
							connection.destinationPort, connection.sourcePort
					));
					outgoing = false;
				}

				if (tcpStream == null) {
					tcpStream = new TcpStream(connection);
					streams.put(connection, tcpStream);
					// By default the first packet for a particular connection is outgoing
					outgoing = true;
				}

				if (outgoing) {
					tcpStream.addOutgoing(packet);
				} else {
					tcpStream.addIncoming(packet);
				}

				if (log.isTraceEnabled()) {
					log.trace("GOT PACKET from " + packet.getSourceAddress() + " to " + packet.getDestinationAddress());
				}
			}

			try {
				// An EOFException part way through a record ends the loop as if the file had
				// ended, so a truncated final record is dropped.
				record = reader.readNextPacket();
			} catch (EOFException e) {
				record = PcapRecord.EOF;
			}
		}

		} finally {
			// Closing in finally releases the file even when reading throws.
			reader.close();
		}

		return streams;
	}
}
