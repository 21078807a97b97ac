/*
 * Reads TLS records from the front of an HttpHeaderInputStream by feeding 1024-byte reads into an
 * SSLRecordParser that reports to a SnoopSink. startRecording is called before reading, and reset
 * is always called afterwards, even on an exception. readClientHello uses this with a collector
 * and throws NoClientHelloException when no ClientHello was seen. parseCertificates decodes the
 * X.509 list in a Certificate handshake message.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.io.HttpHeaderInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

public final class SSLSnooper {

    public static void parseRecords(HttpHeaderInputStream in, SnoopSink sink) throws IOException {
        in.startRecording();
        try {
            final SSLRecordParser recordParser = new SSLRecordParser(sink);
            final byte[] buf = new byte[1024];
            int toRead;
            // Reading stops as soon as the sink says it is done, or at end of stream.
            while (!sink.isDone() && (toRead = in.read(buf)) >= 0) {
                recordParser.feed(buf, 0, toRead);
            }
        } finally {
            in.reset();
        }
    }

    public static ClientHello readClientHello(HttpHeaderInputStream clientRequestIs) throws IOException {
        final ClientHelloCollector collector = new ClientHelloCollector();
        parseRecords(clientRequestIs, collector);
        // If the stream ended or parsing stopped before a ClientHello arrived, the collector has
        // none, and this throws.
        if (collector.clientHello != null) {
            return collector.clientHello;
        } else {
            throw new SSLSnooper$NoClientHelloException();
        }
    }

    /**
     * The body is a 3-byte total length, then certificates each with a 3-byte length. Any
     * exception is swallowed, so the list holds only the certificates decoded before the failure.
     */
    public static final List<Certificate> parseCertificates(final byte[] body) {
        final List<Certificate> results = new ArrayList<Certificate>();

        try {
            final CertificateFactory factory = CertificateFactory.getInstance("X.509");

            int i = 0;
            final int totalLength = ((body[i++] & 0xFF) << 16)
                    + ((body[i++] & 0xFF) << 8)
                    + (body[i++] & 0xFF);

            final int end = i + totalLength;
            while (i < end) {
                final int certLength = ((body[i++] & 0xFF) << 16)
                        + ((body[i++] & 0xFF) << 8)
                        + (body[i++] & 0xFF);
                final byte[] certBytes = new byte[certLength];
                System.arraycopy(body, i, certBytes, 0, certLength);
                i += certLength;
                final Certificate cert = factory.generateCertificate(new ByteArrayInputStream(certBytes));
                results.add(cert);
            }
        } catch (Exception ex) {
            // fail silently
        }
        return results;
    }
}
