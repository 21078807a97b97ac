package com.xk72.proxy.ssl;

import com.xk72.proxy.io.FrameInput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads SSL/TLS records from an input and passes them to a listener, resetting the input
 * to where it started afterwards.
 */
public final class SSLSnooper {

    public static void snoop(FrameInput input, SnooperListener listener) throws IOException {
        input.mark();
        try {
            SSLRecordParser parser = new SSLRecordParser(listener);
            byte[] buf = new byte[1024];
            int len;
            while (!listener.isStopped() && (len = input.read(buf)) >= 0) {
                parser.feed(buf, 0, len);
            }
        } finally {
            input.reset();
        }
    }

    /**
     * Return the ClientHello message received on the specified input.
     *
     * @param input Client input stream
     * @return ClientHello message
     */
    public static ClientHello readClientHello(final FrameInput input) throws IOException {
        ClientHelloCapture helloReader = new ClientHelloCapture();
        SSLSnooper.snoop(input, helloReader);
        if (helloReader.clientHello != null) {
            return helloReader.clientHello;
        } else {
            throw new NoClientHelloException();
        }
    }

    /**
     * Parse the Certificates message and extract the certificate chain
     *
     * @param msg The certificates message (without the initial four bytes of length/message type)
     * @return chain Certificate chain
     */
    public static final List<Certificate> parseCertificates(final byte[] msg) {
        final List<Certificate> certs = new ArrayList<>();
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            int p = 0;
            int totalLength = ((msg[p++] & 0xFF) << 16) + ((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF);
            int lim = p + totalLength;
            while (p < lim) {
                int certLength = ((msg[p++] & 0xFF) << 16) + ((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF);
                byte[] cert = new byte[certLength];
                System.arraycopy(msg, p, cert, 0, certLength);
                p += certLength;
                certs.add(cf.generateCertificate(new ByteArrayInputStream(cert)));
            }
        } catch (Exception ex) {
            // ignore any certificate handling errors
        }
        return certs;
    }
}
