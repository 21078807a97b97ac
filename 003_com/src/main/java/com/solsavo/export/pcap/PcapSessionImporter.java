/*
 * Imports a pcap file into a session in two passes. readStreams first groups every TCP packet by
 * connection. Each stream is then reassembled into the given session, or into a new one when none
 * is given, and that session is marked dirty. The first packet seen on a connection fixes its key
 * and counts as client-to-server; later packets whose reversed endpoints match that key go to the
 * server side.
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

/**
 * PCAP file importer
 */
@Slf4j
public final class PcapSessionImporter implements SessionImporter {

    @NonNull
    @Override
    public final Session2 importSession(File source, Session2 existingSession) {
        Map<ConnectionKey, TcpStream> streams = readStreams(source);
        Session2 newSession = existingSession != null ? existingSession : new Session2();
        // Iterates in HashMap order, so streams are added to the session in no defined order.
        for (TcpStream stream : streams.values()) {
            log.debug("Analysing stream: {}", stream.getKey());
            stream.reassemble(newSession);
        }
        newSession.setDirty(true);
        return newSession;
    }

    /**
     * SneakyThrows lets the reader's IOExceptions escape, undeclared, to importSession's caller.
     */
    @SneakyThrows
    private static Map<ConnectionKey, TcpStream> readStreams(File source) {
        PcapFileReader r = new PcapFileReader(source);
        Map<ConnectionKey, TcpStream> streams = new HashMap<>();
        try {

        PcapItem p = r.readRecord();
        while (p != PcapItem.END_OF_STREAM) {
            if (p != null && p instanceof TcpPacket) {
                boolean flipDirection = false;
                TcpPacket pp = (TcpPacket)p;
                
                ConnectionKey key = new ConnectionKey(pp.sourceAddress(), pp.destAddress(), pp.srcPort, pp.dstPort);
                TcpStream stream = streams.get(key);
                if (stream == null) { // mirrored
                    // Looking up the key with its endpoints swapped makes replies join the stream
                    // opened by the first packet.
                    stream = streams.get(new ConnectionKey(key.dstAddress, key.srcAddress, key.dstPort, key.srcPort));
                    flipDirection = true;
                }
                if (stream == null) {
                    stream = new TcpStream(key);
                    streams.put(key, stream);
                    // Reset because the mirrored lookup set it before finding nothing.
                    flipDirection = false;
                }

                if (!flipDirection) {
                    stream.addOutgoing(pp);
                } else {
                    stream.addIncoming(pp);
                }
                if (log.isTraceEnabled()) {
                    log.trace("GOT PACKET from " + pp.sourceAddress() + " to " + pp.destAddress());
                }
            }
            try {
                p = r.readRecord();
            } catch (EOFException e) {
                p = PcapItem.END_OF_STREAM;
            }
        }
        } finally {
            r.close();
        }
        return streams;
    }

}
