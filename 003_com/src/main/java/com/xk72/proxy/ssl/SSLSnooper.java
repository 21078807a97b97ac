/*
 * Peeks at the start of a client's TLS stream without consuming it. Bytes are read from a marked
 * HttpHeaderInputStream and run through SSLRecordParser into a listener, and the stream is then
 * reset so later readers see the same bytes. readClientHello uses this to capture a ClientHello or
 * fail, and parseCertificates decodes a Certificate handshake body for SSLHandshakeParser.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.io.HttpHeaderInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public final class SSLSnooper {
    public static void snoop(final HttpHeaderInputStream clientInput, final ExtendedSSLListener listener) throws IOException {
        // The reset in the finally block returns to this mark, so the snooped bytes are replayed
        // even if parsing throws.
        clientInput.markCurrent();

        try {
            final SSLRecordParser parser = new SSLRecordParser(listener);

            int read;
            byte[] buffer = new byte[1024];
            // Reading stops once the listener reports it has seen what it needs, or at end of
            // stream; bytes already fed are still replayed by the reset.
            while (!listener.isSeen() && (read = clientInput.read(buffer)) >= 0) {
                parser.feed(buffer, 0, read);
            }
        } finally {
            clientInput.reset();
        }
    }

    public static ClientHello readClientHello(final HttpHeaderInputStream clientInput) throws IOException {
        ClientHelloCapture capture = new ClientHelloCapture();
        snoop(clientInput, capture);
        // A null capture means no ClientHello was obtained, which is reported as
        // NoClientHelloException.
        if (capture.clientHello != null) return capture.clientHello;
        throw new NoClientHelloException();
    }

    /**
     * Reads a 3-byte total length, then entries of a 3-byte length followed by DER data; a total
     * of 813 fits one entry with length 00 03 2A, an 810-byte certificate after its 3 length
     * bytes.
     */
    public static final List<Certificate> parseCertificates(final byte[] body) {
        List<Certificate> certs = new ArrayList<>();

        try {
            int offset = 0;
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            int total_length = ((body[offset++] & 0xFF) << 16)
                    + ((body[offset++] & 0xFF) << 8) + (body[offset++] & 0xFF);

            int cert_end = offset + total_length;
            while (offset < cert_end) {
                byte[] data;
                int length = ((body[offset++] & 0xFF) << 16)
                        + ((body[offset++] & 0xFF) << 8) + (body[offset++] & 0xFF);

                data = new byte[length];
                System.arraycopy(body, offset, data, 0, data.length);
                offset += data.length;

                certs.add(factory.generateCertificate(new ByteArrayInputStream(data)));
            }
        } catch (Exception ex) {
            // malformed data: return the certificates parsed so far
        }

        return certs;
    }

    /**
     * Exception carrying a record type and that record's body.
     */
    static class NotHelloRecordException extends IOException {

        private static final long serialVersionUID = -3030816766498251603L;
        private final @Getter int recordType;
        private final @Getter byte[] record;

        NotHelloRecordException(int recordType, byte[] recordBody) {
            this.recordType = recordType;
            this.record = recordBody;
        }
    }
}
